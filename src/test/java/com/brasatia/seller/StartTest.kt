/*
 * Drives the whole app under Robolectric by launching MainActivity over a freshly seeded
 * SellerBackendStub, and asserts only on rendered text, content descriptions and semantics roles.
 * Each test calls launch first. That resets the backend and the repository's session before the
 * activity starts, so the activity reads the state the test chose. close then tears the scenario
 * down. The helpers wait for text, type into fields found by their label and click by text,
 * scrolling first so nodes below the fold are reachable. Several tests end by pressing back to
 * prove the landing screen is the only entry left.
 */
package com.brasatia.seller

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start through MainActivity / SellerApp against the stand-in: sign-in, register, OTP, dashboard, drawer. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * An empty compose rule starts no activity of its own; the scenario from launch supplies the
     * content, so this rule only finds nodes and waits.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * With a null email the app opens signed out; with an email, that seller is already signed in
     * before MainActivity starts, because TestBackend.appRepository blocks until the login
     * returns.
     */
    private fun launch(email: String? = null) {
        TestBackend.appRepository(email)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * scenario is lateinit, so every test must call launch, or this teardown throws.
     */
    @After fun close() = scenario.close()

    /**
     * substring lets a caller match text with a changing tail, such as a generated code;
     * fetchSemanticsNodes returns an empty list instead of failing when nothing matches.
     */
    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Backend calls run off the test thread, so checks poll for up to 15 seconds instead of
     * looking once.
     */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(15_000) { shown(text, substring) }

    /**
     * Finds the editable node whose text includes the label, so each field is picked by its label;
     * performScrollTo is needed because the forms scroll.
     */
    private fun type(label: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(value)

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** Back from the new start leaves the app: nothing is left behind it on the back stack. */
    private fun assertBackLeavesApp() = scenario.onActivity {
        // If an earlier destination were still stacked, the back press would be consumed by
        // navigation and isFinishing would stay false.
        it.onBackPressedDispatcher.onBackPressed()
        assertTrue(it.isFinishing)
    }

    @Test fun sampleUserSignsInToTheDashboard() {
        launch()
        waitFor("Dana Reed")
        click("Dana Reed")                                         // fills email and password
        click("Sign in")
        waitFor("Reed Textiles Co.")
        waitFor(REVENUE)
        assertTrue(shown("Guangzhou, China"))
        assertTrue(shown("Quality score 4.40", substring = true))   // a figure, not the raw double
        waitFor("80% completed")                                   // onboarding card: all but KYC done
        assertBackLeavesApp()
    }

    @Test fun wrongPasswordShowsTheBackendsError() {
        launch()
        type("Email", TestBackend.PRIMARY_EMAIL)
        type("Password", "not-the-password")
        click("Sign in")
        waitFor("Invalid email or password")
    }

    @Test fun registeringOpensTheNewSellersDashboard() {
        launch()
        click("Create a seller account")
        type("Full name", "Lena Frost")
        type("Email", "lena.frost@example.com")
        type("Phone", "+8613900000009")
        type("Password", "frost-2024-secret")
        type("Factory name (optional)", "Frost Ceramics")
        type("Factory location (optional)", "Jingdezhen, China")
        click("Register")
        rule.waitUntil(15_000) { !shown("Create seller account") }    // the form (holding the same words) is gone
        waitFor("Frost Ceramics")
        assertTrue(shown("Jingdezhen, China"))
        assertBackLeavesApp()
    }

    @Test fun phoneCodeSignsIn() {
        launch()
        click("Sign in with phone code")
        type("Phone", "+8613000000001")
        click("Send code")
        waitFor("Your code: ", substring = true)
        // The code shown after Send code is read from the node's Text property, and the part after
        // the first ": " is typed back, so the test needs no knowledge of how codes are made.
        val code = rule.onNode(hasText("Your code: ", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text.substringAfter(": ")
        type("Code", code)
        click("Verify and sign in")
        waitFor("Reed Textiles Co.")
        assertBackLeavesApp()
    }

    @Test fun drawerOpensEachRouteAndSignsOut() {
        launch(TestBackend.PRIMARY_EMAIL)
        waitFor("Reed Textiles Co.")
        // Drawer entries are matched on Role.Tab as well as their label, because the same words
        // can also appear on the screen behind the drawer.
        val tab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
        fun drawer(label: String) {
            rule.onNodeWithContentDescription("Open menu").performClick()
            rule.onNode(hasText(label) and tab).performScrollTo().performClick()
        }
        listOf(
            "Notifications", "Analytics", "Products", "New product", "Inventory", "Quality", "Promotions", "Orders",
            "Logistics", "Escrow & payouts", "Profile", "KYC verification", "Factories", "Files", "Support"
        ).forEach { label ->
            drawer(label)
            // Leaving the dashboard is detected by its title disappearing, and returning by the
            // title showing again, so each route is opened and popped before the next.
            rule.waitUntil(15_000) { !shown(DASHBOARD_TITLE) }
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor(DASHBOARD_TITLE)
        }
        // The kept dashboard loads again when the seller comes back to it (once the last reload has landed).
        waitFor("Quality score", substring = true)
        waitFor("% completed", substring = true)
        // KYC is submitted straight through the repository, behind the UI; the dashboard only
        // shows it after being left and reopened, which the Notifications round trip below forces.
        runBlocking { ApplicationProvider.getApplicationContext<SellerApplication>().repository.submitKyc("seller_1", true, true) }
        drawer("Notifications")
        rule.waitUntil(15_000) { !shown(DASHBOARD_TITLE) }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("KYC UNDER_REVIEW", substring = true)
        // Onboarding moves from 80% to 100% once KYC is submitted, in line with the first test,
        // where KYC was the only open step.
        waitFor("100% completed")
        // hasScrollToIndexAction finds the lazy list; scrolling to the tile brings it into
        // composition before it can be clicked.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Live listings"))
        rule.onNodeWithText("Live listings").performClick()   // a metric tile opens its screen
        rule.waitUntil(15_000) { !shown(DASHBOARD_TITLE) }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(DASHBOARD_TITLE)

        drawer("Profile")                                      // logout lives on the profile screen
        waitFor(TestBackend.PRIMARY_EMAIL)
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Log out"))
        waitFor("Log out")
        click("Log out")
        waitFor("Sample users")
        // Logging out must also clear the stored session, not only return to the sign-in screen.
        assertNull(ApplicationProvider.getApplicationContext<SellerApplication>().repository.currentSession())
        assertBackLeavesApp()
    }

    private companion object {
        /**
         * Both the drawer loop and the tile check treat this title's disappearance as the sign
         * that navigation happened.
         */
        const val DASHBOARD_TITLE = "Seller dashboard"
        const val REVENUE = "3,763.80"      // the stand-in's seeded revenue of seller_1
    }
}
