/*
 * Drives the seller's products list and its four-step product form through TestSellerNavHost on a
 * Robolectric-hosted ComponentActivity, backed by the repository from TestBackend.appRepository().
 * Tests find nodes by their visible text. They press buttons through waitFor, click and
 * scrollClick, which wait until a matching enabled node exists, and fill fields with type. When
 * the form launches a system picker, answerPicker serves content for the given uris and returns
 * them as the picker's result. Outcomes are checked on screen and, where it matters, by reading
 * the repository back.
 */
package com.brasatia.seller.products

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import com.brasatia.seller.TestBackend
import com.brasatia.seller.TestSellerNavHost
import com.brasatia.seller.ui.RegisterComposeHostActivity
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductsScreenTest {
    /**
     * Runs before the order-1 compose rule, so ComponentActivity is registered by the time that
     * rule launches it.
     */
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    /**
     * Uses an activity-backed rule because answerPicker needs rule.activity to shadow its content
     * resolver and its started-for-result requests.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Polls the merged tree for up to 10 seconds until at least one node matches. On timeout
     * waitUntil throws, which fails the test. By default it matches on the text alone.
     */
    private fun waitFor(text: String, matcher: SemanticsMatcher = hasText(text)) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    // Buttons are disabled while an upload or a save runs.
    private fun click(text: String) = waitFor(text, hasText(text) and isEnabled()).also { rule.onNodeWithText(text).performClick() }

    /**
     * Works like click but scrolls the node with this text into view first. onNodeWithText fails
     * if the text matches more than one node.
     */
    private fun scrollClick(text: String) = waitFor(text, hasText(text) and isEnabled()).also { rule.onNodeWithText(text).performScrollTo().performClick() }

    /**
     * Replaces the field's content rather than appending to it, so values already filled in the
     * edit form are overwritten. It does not wait, so the field's label must already be shown.
     */
    private fun type(label: String, value: String) = rule.onNodeWithText(label).performScrollTo().performTextReplacement(value)

    /** Answers the system picker the form just opened with the given content. */
    private fun answerPicker(vararg uris: Uri) {
        // Lets the click that opened the picker settle, so its request is recorded before it is
        // read below.
        rule.waitForIdle()
        val activity = shadowOf(rule.activity)
        uris.forEach { shadowOf(rule.activity.contentResolver).registerInputStream(it, ByteArrayInputStream(byteArrayOf(7, 7, 7))) }
        // The first uri seeds the clip and the rest are appended, so two uris give a two-item
        // clip.
        val clip = ClipData.newRawUri("", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        // One uri comes back as the intent's data, several only as clipData. For example, the two
        // board images take the clipData branch and the single video takes the data branch.
        val result = if (uris.size == 1) Intent().setData(uris.first()) else Intent().apply { clipData = clip }
        // Takes the pending for-result request that the form started and delivers RESULT_OK to it.
        // With no pending request there is nothing to answer, and the call fails.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
    }

    @Test fun listsTheSeededProducts() {
        val repository = TestBackend.appRepository()
        rule.setContent { TestSellerNavHost(repository, start = "products") }
        waitFor(SEEDED)
        rule.onNodeWithContentDescription("Add product").performClick()
        waitFor("Step 1 of 4 · Basics")
    }

    @Test fun createsAProductThroughAllSteps() {
        val repository = TestBackend.appRepository()
        lateinit var nav: NavHostController
        rule.setContent { TestSellerNavHost(repository, start = "dashboard") { nav = it } }
        waitFor(DASHBOARD)
        rule.runOnUiThread { nav.navigate("product_edit") }   // as the drawer's "New product" opens it
        type("Product name", "Walnut cutting board")
        type("Description", "Solid walnut board, oiled")
        // Picks the store for the product on step 1 before moving on.
        scrollClick("Reed Textiles Co.")
        click("Next")
        // The currency is chosen before the prices, which are then typed in that currency.
        scrollClick(CURRENCY)
        type("Base price", BASE_IN_CURRENCY)
        type("Bulk price", BULK_IN_CURRENCY)
        type("MOQ", "25")
        click("Next")
        scrollClick("Add images")
        answerPicker(Uri.parse("content://picked/board1"), Uri.parse("content://picked/board2"))
        waitFor("Images 2/8")
        scrollClick("Add video")
        answerPicker(Uri.parse("content://picked/board.mp4"))
        waitFor("Reel videos 1/5")
        click("Next")
        click("Submit")
        waitFor(SEEDED)
        // The new product may lie outside the lazy list's composed rows, so the list is scrolled
        // to it before its price line is checked.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Walnut cutting board"))
        // 72.40 and 36.20 CNY are expected back in USD as $10.00 and $5.00, the same 7.24 ratio
        // for both.
        rule.onNodeWithText(PRICES_IN_USD).assertExists()
        val sellerId = repository.currentSession()!!.sellerId!!
        val created = runBlocking { repository.listProducts(sellerId) }.first { it.name == "Walnut cutting board" }
        // Both picks reach the backend: two images from the clipData reply and one video from the
        // data reply.
        assertEquals(listOf(2, 1), listOf(created.images.size, created.reelVideos.size))
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }   // the form is left behind
        waitFor(DASHBOARD)
    }

    @Test fun editsAProduct() {
        val repository = TestBackend.appRepository()
        rule.setContent { TestSellerNavHost(repository, start = "products") }
        waitFor(SEEDED)
        // The merged tree folds the name into its row's node, so the unmerged tree is used to
        // target the name's own text.
        rule.onNodeWithText(SEEDED, useUnmergedTree = true).performClick()
        waitFor("Edit product")
        waitFor("Step 1 of 4 · Basics")
        type("Product name", "Renamed product")
        // Steps 1 to 3 pass with the loaded values, which validate as they are, leaving Submit on
        // step 4.
        repeat(3) { click("Next") }
        click("Submit")
        waitFor("Renamed product")
        // The old name is gone, so the save replaced the product rather than adding a second one.
        rule.onNodeWithText(SEEDED).assertDoesNotExist()
    }

    @Test fun blankNameOrZeroPriceKeepsTheFormOnItsStep() {
        val repository = TestBackend.appRepository()
        rule.setContent { TestSellerNavHost(repository, start = "product_edit") }
        // The form opens blank, so Next on step 1 is refused for the missing name.
        click("Next")
        rule.onNodeWithText("Product name is required").assertExists()
        rule.onNodeWithText("Step 1 of 4 · Basics").assertExists()
        type("Product name", "Oak stool")
        type("Description", "Three-legged oak stool")
        click("Next")
        // A zero base price is refused even with a valid bulk price and MOQ, and the form stays on
        // step 2.
        type("Base price", "0")
        type("Bulk price", "5")
        type("MOQ", "2")
        click("Next")
        rule.onNodeWithText("Base price must be greater than zero").assertExists()
        rule.onNodeWithText("Step 2 of 4 · Pricing").assertExists()
    }

    /**
     * PRICES_IN_USD is the list line expected for BASE_IN_CURRENCY and BULK_IN_CURRENCY entered in
     * CURRENCY.
     */
    private companion object {
        const val SEEDED = "Organic Cotton T-Shirt"
        const val DASHBOARD = "Seller dashboard"
        const val CURRENCY = "CNY"
        const val BASE_IN_CURRENCY = "72.40"
        const val BULK_IN_CURRENCY = "36.20"
        const val PRICES_IN_USD = "Base $10.00 · Bulk $5.00"
    }
}
