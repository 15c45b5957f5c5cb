package com.brasatia.seller.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * createComposeRule launches androidx ComponentActivity, which the app's manifest does not declare;
 * this registers it with Robolectric's package manager first (use as @get:Rule(order = 0)).
 */
class RegisterComposeHostActivity : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addOrUpdateActivity(
            ActivityInfo().apply { name = ComponentActivity::class.java.name; packageName = app.packageName }
        )
    }
}

@OptIn(ExperimentalTestApi::class)
fun ComposeContentTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntilAtLeastOneExists(hasText(text, substring = substring), 10_000)

/** A shown text, not a text field that still holds what was typed. */
fun ComposeContentTestRule.onListedText(text: String) = onNode(hasText(text) and !hasSetTextAction())

/** Answers the system picker that the screen just launched with a content uri serving [bytes]. */
fun ComponentActivity.answerPicker(name: String, bytes: ByteArray) {
    val uri = Uri.parse("content://picker.test/$name")
    shadowOf(contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
    val request = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
}
