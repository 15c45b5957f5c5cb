/*
 * Drives the logistics screen inside the app's own navigation graph, opened at the logistics route
 * over a freshly seeded backend. It checks each tab's actions both on screen and, through the
 * repository, in the backend. Cards repeat the same labels, so click and type narrow the node to
 * one whose siblings include the card's title, and scroll the list to it first. The last test
 * skips the UI and calls LogisticsViewModel directly, running the main looper by hand so its
 * posted work completes.
 */
package com.brasatia.seller.logistics

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.brasatia.seller.TestBackend
import com.brasatia.seller.TestSellerNavHost
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.data.SellerShipment
import com.brasatia.seller.ui.RegisterComposeHostActivity
import com.brasatia.seller.ui.logistics.LogisticsUiState
import com.brasatia.seller.ui.logistics.LogisticsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogisticsScreenTest {
    /**
     * order = 0 makes this rule wrap the compose rule, so the host activity is registered before
     * createComposeRule starts.
     */
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    @get:Rule(order = 1) val rule = createComposeRule()
    /**
     * Set by open or by the view-model test, then used to read the backend's state behind the
     * screen.
     */
    private lateinit var repository: SellerRepository

    /** Waits until [text] shows, in view or in an item of the list that has to be scrolled to. */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        // The first check covers text already composed; the second scrolls the lazy list, whose
        // off-screen items are not in the tree, and counts a successful scroll as found.
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() ||
            runCatching { scrollTo(hasText(text, substring = true)) }.isSuccess
    }

    private fun scrollTo(matcher: SemanticsMatcher) = rule.onNode(hasScrollAction()).performScrollToNode(matcher)

    /** The node of [matcher], scrolled into view; cards repeat their labels, so [card] names the card's title. */
    private fun node(matcher: SemanticsMatcher, card: String?): SemanticsNodeInteraction {
        // hasAnySibling ties the node to the card whose title is one of its siblings, so "Approve"
        // on one request is not confused with the same button on another.
        val inCard = if (card == null) matcher else matcher and hasAnySibling(hasText(card))
        scrollTo(inCard)
        return rule.onNode(inCard)
    }

    /**
     * Clicks through the node's OnClick semantics action instead of a touch gesture, so no screen
     * position is involved.
     */
    private fun click(text: String, card: String? = null) = node(hasText(text), card).performSemanticsAction(SemanticsActions.OnClick)

    private fun type(label: String, text: String, card: String? = null) = node(hasText(label) and hasSetTextAction(), card).performTextInput(text)

    private fun open(tab: String) {
        // Each test gets a fresh backend and a signed-in primary seller.
        repository = TestBackend.appRepository()
        rule.setContent { TestSellerNavHost(repository, start = "logistics") }
        // The tab is switched only after the screen's first content has shown.
        waitFor("Create logistics")
        rule.onNodeWithText(tab).performClick()
        rule.waitForIdle()
    }

    /**
     * Keyed by request id, so tests can look up the seeded requests lr_101 and lr_102 by name.
     */
    private fun requests() = runBlocking { repository.listLogisticsRequests("seller_1") }.associateBy { it.id }

    @Test fun approvesOneRequestWithANoteAndRejectsAnother() {
        open("Requests")
        type("Note", "Pickup booked for Monday", card = "RETURN PICKUP")
        click("Approve", card = "RETURN PICKUP")
        waitFor("Decision: Pickup booked for Monday")
        click("Reject", card = "CHANGE DELIVERY ADDRESS")
        waitFor("Request rejected")
        val byId = requests()
        // The backend holds APPROVED with the typed note for lr_101, and REJECTED for lr_102.
        assertEquals("APPROVED", byId.getValue("lr_101").status)
        assertEquals("Pickup booked for Monday", byId.getValue("lr_101").decisionNote)
        assertEquals("REJECTED", byId.getValue("lr_102").status)
    }

    @Test fun startsARecordForTheSelectedOrder() {
        open("Start")
        type("Warehouse", "Yiwu Hub")
        click("Create logistics")
        waitFor("Logistics record created (request agent address)")
        // The new record is the one whose id is none of the three seeded ones; single also fails
        // if more than one record was added.
        val created = requests().values.single { it.id !in setOf("lr_101", "lr_102", "lr_103") }
        assertEquals("ord_1001" to "REQUEST_AGENT_ADDRESS", created.orderId to created.action)
        // The warehouse typed on the Start tab is saved onto the order itself, not only onto the
        // logistics record.
        assertEquals("Yiwu Hub", runBlocking { repository.getOrderDetail("seller_1", "ord_1001") }.warehouseName)
    }

    @Test fun savesAShipmentsCarrierAndTrackingAndRequestsDocs() {
        open("Shipments")
        val card = "Recycled Denim Jacket" // shp_101, over ord_1002
        type("Carrier", "Maersk", card)
        type("Tracking number", "MSK123", card)
        click("Approve Shipment", card)
        waitFor("Shipment updated.")
        val shipment = runBlocking { repository.listShipments("seller_1") }.first { it.id == "shp_101" }
        // Carrier, tracking number and APPROVED status must all reach the backend, not only the
        // screen's message.
        assertEquals(listOf("Maersk", "MSK123", "APPROVED"), listOf(shipment.carrier, shipment.trackingNumber, shipment.status))
        // The QC/docs request has no status of its own: the hold note makes it a hold.
        type("Add missing docs or extra QC", "Need the packing list", card)
        click("Request Additional QC / Docs", card)
        // The hold is checked in the backend by polling, because no text is waited for on screen
        // after this click.
        rule.waitUntil(10_000) { runBlocking { repository.getOrderDetail("seller_1", "ord_1002") }.status == "ON_HOLD" }
    }

    @Test fun verifiedAgentMovesAShipmentOnAfterARefusal() {
        open("Agent")
        waitFor("Agent verification: Verified")
        // Without a carrier the backend refuses IN_TRANSIT; the message shows and the tab stays usable.
        click("Mark in transit", card = "ord_1002")
        waitFor("carrier is required for IN_TRANSIT")
        // The same card still accepts an action after the refusal; the message names the agent
        // shipment id and its new status.
        click("Ready for outbound", card = "ord_1002")
        waitFor("Agent shipment ash_101 updated (READY_FOR_OUTBOUND)")
        waitFor("Current status: Ready for outbound")
    }

    @Test fun actionsWithoutAnOrderOrBuyerReportAndKeepTheData() {
        repository = TestBackend.appRepository()
        val viewModel = LogisticsViewModel(repository)
        // Null while loading or after a failed load, so each check reads only a Success state.
        fun state() = viewModel.uiState.value as? LogisticsUiState.Success
        // Idling the main looper on each poll lets the view model's posted work run before the
        // condition is read.
        fun await(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
        await { state() != null }
        // This shipment carries no order, so the view model reports at once and the message can be
        // checked without waiting.
        viewModel.applyShipmentAction(SellerShipment("shp_x", "grp", emptyList(), "Loose", "DE", "PENDING", "soon"), "approved")
        assertEquals("This shipment does not have an order attached yet.", state()?.message)
        // The first loaded order, copied with buyerId = null, makes the buyer check fail in the
        // same immediate way.
        viewModel.createSellerLogistics(state()!!.orders[0].copy(buyerId = null), "REQUEST_AGENT_ADDRESS", "", "", "", "", "")
        assertEquals("Select an order with a buyer before starting logistics.", state()?.message)
        // An unknown request id is sent to the backend and fails; the message must mention the id
        // and isSaving must be reset.
        viewModel.decideRequest("lr_missing", "APPROVED", null)
        await { state()?.isSaving == false && state()?.message?.contains("lr_missing") == true }
        // The three seeded requests survive the failed decision, so a failure keeps the loaded
        // data.
        assertEquals(3, state()!!.requests.size)
    }
}
