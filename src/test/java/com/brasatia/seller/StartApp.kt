package com.brasatia.seller

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric (not part of the test suite: the name does not end in Test):
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.email=seller.primary@demo-shop.example]
 * Starts the backend stand-in, points the base-URL setting at it, launches MainActivity, prints the texts on
 * screen and writes target/start-screen.png. With start.email, signs that sample seller in on the login screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val email = System.getProperty("start.email").orEmpty().trim()
        TestBackend.appRepository(null)
        println("backend stand-in at ${TestBackend.stub.baseUrl}")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitUntil(15_000) { rule.onAllNodes(hasText("Sample users")).fetchSemanticsNodes().isNotEmpty() }
            if (email.isNotEmpty()) {
                val fields = rule.onAllNodes(hasSetTextAction())
                fields[0].performTextInput(email)
                fields[1].performTextInput(TestBackend.PASSWORD)
                rule.onNode(hasText("Sign in")).performClick()
                // A failed sign-in leaves the login screen with the backend's message, printed below.
                runCatching { rule.waitUntil(15_000) { rule.onAllNodes(hasText("Recent orders")).fetchSemanticsNodes().isNotEmpty() } }
                    .onFailure { println("not signed in: the dashboard did not open") }
                // The onboarding card comes with its own requests.
                runCatching { rule.waitUntil(10_000) { rule.onAllNodes(hasText("% completed", substring = true)).fetchSemanticsNodes().isNotEmpty() } }
            }
            rule.waitForIdle()
            // Texts inside the window only (the closed drawer lies left of it).
            val texts = rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
                .filter { it.boundsInWindow.right > 0f && it.boundsInWindow.width > 0f }
                .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
            println("---- on screen ----\n" + texts.joinToString("\n") + "\n-------------------")
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/start-screen.png").absoluteFile
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screen ${bitmap.width}x${bitmap.height} -> $png")
            }
        }
        TestBackend.stub.stop()
    }
}
