/*
 * Drives the orders list and order detail screens inside the app's navigation graph, starting at
 * the orders route over a freshly seeded backend. Each test opens the pending order from the list
 * and then works its detail form. waitFor, type and click scroll the detail's lazy list first, so
 * fields and buttons below the fold are reachable. Checks are made only on screen text, including
 * the list after navigating back.
 */
package com.brasatia.seller.orders

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.brasatia.seller.TestBackend
import com.brasatia.seller.TestSellerNavHost
import com.brasatia.seller.ui.RegisterComposeHostActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrdersScreenTest {
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    @get:Rule(order = 1) val rule = createComposeRule()

    /** Waits until [text] shows, in view or in an item of the list that has to be scrolled to. */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() ||
            runCatching { scrollTo(hasText(text, substring = true)) }.isSuccess
    }

    /**
     * Matches whole text, unlike waitFor, so a status inside a longer line such as "Status:
     * PENDING" does not count.
     */
    private fun listed(status: String) = rule.onAllNodesWithText(status).fetchSemanticsNodes().isNotEmpty()

    private fun scrollTo(matcher: SemanticsMatcher) = rule.onNode(hasScrollAction()).performScrollToNode(matcher)

    private fun type(label: String, text: String) {
        val field = hasText(label) and hasSetTextAction()
        scrollTo(field)
        rule.onNode(field).performTextInput(text)
    }

    private fun click(text: String) {
        scrollTo(hasText(text))
        rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Opens Orders and, from the list, the pending order of the primary seller (ord_1001). */
    private fun openPendingOrder() {
        rule.setContent { TestSellerNavHost(TestBackend.appRepository(), start = "orders") }
        waitFor("PENDING")
        // Clicking the PENDING status text opens the order that carries it.
        rule.onNodeWithText("PENDING").performClick()
        waitFor("Status: PENDING")
        // waitForIdle lets the detail finish composing before the first scroll inside it.
        rule.waitForIdle()
    }

    @Test fun shipsAnOrderWithCarrierAndTracking() {
        openPendingOrder()
        type("Carrier", "UPS")
        type("Tracking number", "1Z999")
        click("Mark shipped")
        waitFor("Status: SHIPPED")
        waitFor("✓ Shipped")
        waitFor("Tracking: 1Z999")
        rule.onNodeWithContentDescription("Back").performClick()   // the list loads again: ord_1001 is shipped there too
        // The list must show PROCESSING and no PENDING entry, which it only does after loading the
        // orders again.
        rule.waitUntil(10_000) { listed("PROCESSING") && !listed("PENDING") }
    }

    @Test fun refusedActionShowsItsMessageThenHoldWithReasonWorks() {
        openPendingOrder()
        // No carrier or tracking yet: the backend refuses to ship, the order stays as it was.
        click("Mark shipped")
        // The backend's refusal text is shown as the error.
        waitFor("carrier and trackingNumber are required to ship")
        waitFor("Status: PENDING")
        type("Hold reason", "Awaiting export papers")
        click("Put on hold")
        waitFor("Status: ON_HOLD")
        // Scrolling back to the top is needed first: a message in an item off screen would not be
        // in the tree, and assertDoesNotExist would pass anyway.
        rule.onNode(hasScrollAction()).performScrollToIndex(0)
        // A later successful action clears the earlier error.
        rule.onNodeWithText("carrier and trackingNumber are required to ship").assertDoesNotExist()
        waitFor("On hold: Awaiting export papers")
    }
}
