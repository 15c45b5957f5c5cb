/*
 * Opens the profile screen from TestSellerNavHost and checks saving, the managed-factory sheet,
 * log out and the update installer. open captures the NavHostController through the host's
 * callback. It can start on another route and then navigate to profile so that route stays
 * underneath, and it waits for the seller's email before returning the repository. The update test
 * toggles Robolectric's install permission: the screen first asks for permission, then starts a
 * package-archive view intent.
 */
package com.brasatia.seller.ui.profile

import android.content.Intent
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import com.brasatia.seller.SellerApplication
import com.brasatia.seller.TestBackend
import com.brasatia.seller.TestSellerNavHost
import com.brasatia.seller.data.SellerRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import com.brasatia.seller.ui.RegisterComposeHostActivity
import com.brasatia.seller.ui.answerPicker
import com.brasatia.seller.ui.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ProfileScreenTest {
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    @get:Rule(order = 1) val rule = createComposeRule()
    /**
     * Assigned by TestSellerNavHost's callback when content is set, and read only after open.
     */
    private lateinit var nav: NavHostController

    private fun open(start: String = "profile"): SellerRepository {
        val repository = TestBackend.appRepository()
        rule.setContent { TestSellerNavHost(repository, start) { nav = it } }
        // Navigating once idle keeps the start route below profile on the back stack.
        if (start != "profile") rule.runOnIdle { nav.navigate("profile") }
        rule.waitForText("seller.primary@demo-shop.example")
        return repository
    }

    @Test
    fun savedProfileComesBackTrimmedAfterAReload() {
        open()
        rule.onNodeWithText("Full name").performTextReplacement("  Dana Q. Reed ")
        // Has surrounding spaces and an empty entry, and is expected back as UK, DE.
        rule.onNodeWithText("Destination countries (comma-separated)").performTextReplacement(" UK , , DE ")
        rule.onNodeWithText("Save profile").performClick()
        rule.waitForText("UK, DE")
        rule.runOnIdle { nav.navigate("profile") } // a new entry loads the profile again
        rule.waitForText("UK, DE")
        // The name also comes back with its outer spaces removed.
        rule.onNodeWithText("Dana Q. Reed").assertExists()
    }

    @Test
    fun addsAManagedFactoryFromTheSheet() {
        open()
        rule.onNodeWithText("Add managed factory").performClick()
        rule.onNodeWithText("Factory Name").performTextInput("Sheet Works")
        rule.onNodeWithText("Location").performTextInput("Yiwu, China")
        rule.onNodeWithText("Add Factory").performClick()
        rule.waitForText("Sheet Works · Yiwu, China")
        // There are now two factories: the seeded one and the one just added.
        rule.onNodeWithText("Managed factories (2)").assertExists()
    }

    @Test
    fun logOutOpensSignInWithNothingToGoBackTo() {
        // Starting on dashboard gives the back stack an entry below profile for log out to clear.
        val repository = open(start = "dashboard")
        rule.onNodeWithText("Log out").performClick()
        rule.runOnIdle {
            assertEquals("login_email", nav.currentDestination?.route)
            // No entry lies below sign-in, so back cannot return to the signed-in screens.
            assertNull(nav.previousBackStackEntry)
        }
        assertNull(repository.currentSession())
    }

    @Test
    fun updateIsDownloadedAndInstalledOnceUnknownSourcesAreAllowed() {
        val app = ApplicationProvider.getApplicationContext<SellerApplication>()
        // Installs are refused at first, so the first tap only asks for permission.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        open()
        rule.onNodeWithText("Check for updates").performClick()
        rule.waitForText("Version 0.1.13 is available.")
        rule.onNodeWithText("Install update").performClick()
        rule.waitForText("Allow installs from Infiniti Seller, then tap Install update again.")

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        rule.onNodeWithText("Install update").performClick()
        rule.waitForText("Installer opened for version 0.1.13.")
        // The installer intent is read from the application's shadow and must view an APK archive.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
    }
}
