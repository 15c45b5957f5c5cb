package com.brasatia.seller.ui.profile

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf

/** Waits until a node shows [text] (network calls run on real IO threads). */
internal fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Answers the system picker that the screen just launched with a content uri serving [bytes]. */
internal fun ComponentActivity.answerPicker(name: String, bytes: ByteArray) {
    val uri = Uri.parse("content://picker.test/$name")
    shadowOf(contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
    val request = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/**
 * Declares ComponentActivity (what the compose rules launch) to Robolectric's package manager, since the
 * app's manifest does not list it; give it a lower rule order than the compose rule.
 */
class ComponentActivityRule : TestWatcher() {
    override fun starting(description: Description) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }
}
