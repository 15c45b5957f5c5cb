/*
 * Shows the seller's logistics data in four tabs (Start, Requests, Shipments and Agent), all fed
 * by one LogisticsViewModel state. The screen collects the view model's uiState and draws a
 * spinner, an error with a retry button, or the Success content. Success carries the orders,
 * requests, shipments, agent data, a saving flag and an optional message. Each tab gets its slice
 * of that state, the shared isSaving flag and a view model callback. Tabs hold the unsaved form
 * input in remembered state keyed by record id and pass it to the callback only when a button is
 * pressed.
 */
package com.brasatia.seller.ui.logistics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.brasatia.seller.data.AgentShipment
import com.brasatia.seller.data.LogisticsRequest
import com.brasatia.seller.data.SellerOrderSummary
import com.brasatia.seller.data.SellerShipment
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.AppBarNavigationIcon

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LogisticsScreen(
    factory: SellerViewModelFactory,
    navController: NavHostController
) {
    // The factory builds the view model the first time, and later recompositions get the same
    // instance from the owner's store, so state is not reloaded on each redraw.
    val viewModel: LogisticsViewModel = viewModel(factory = factory)
    // Collection pauses while the lifecycle is below STARTED, so a screen in the background does
    // not redraw from updates.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Uses plain remember, not rememberSaveable, so the chosen tab goes back to Start after a
    // configuration change. Index 0 is Start, 1 is Requests, 2 is Shipments and any other value is
    // Agent.
    var selectedTab by remember { mutableIntStateOf(0) }
    val tabs = listOf("Start", "Requests", "Shipments", "Agent")

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Logistics", fontWeight = FontWeight.Bold) },
                navigationIcon = { AppBarNavigationIcon(onNavigateBack = { navController.popBackStack() }) }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            TabRow(selectedTabIndex = selectedTab) {
                tabs.forEachIndexed { index, title ->
                    Tab(selected = selectedTab == index, onClick = { selectedTab = index }, text = { Text(title) })
                }
            }
            // Copying uiState into a local val lets the branches smart-cast it, which a delegated
            // property cannot do. Any state not matched below draws nothing under the tab row.
            when (val state = uiState) {
                is LogisticsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                is LogisticsUiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(state.message, color = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(8.dp))
                        // Retry calls loadData directly, and the state it emits replaces this
                        // error view.
                        Button(onClick = viewModel::loadData) { Text("Retry") }
                    }
                }
                is LogisticsUiState.Success -> {
                    // The banner sits above whichever tab is selected, so a message from an action
                    // on one tab stays visible after switching tabs.
                    if (state.message != null) {
                        Card(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                        ) {
                            Text(state.message, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    // The same isSaving flag also goes to every tab, so the bar and the disabled
                    // buttons both track one save at a time.
                    if (state.isSaving) LinearProgressIndicator(Modifier.fillMaxWidth())
                    when (selectedTab) {
                        0 -> StartLogisticsTab(state.orders, state.isSaving, viewModel::createSellerLogistics)
                        1 -> LogisticsRequestsTab(state.requests, state.isSaving, viewModel::decideRequest)
                        2 -> ShipmentsTab(state.shipments, state.isSaving, viewModel::applyShipmentAction)
                        else -> AgentTab(state.agentProfile?.companyName, state.agentProfile?.verificationStatus, state.agentShipments, state.isSaving, viewModel::updateAgentShipment)
                    }
                }
                else -> Unit
            }
        }
    }
}

@Composable
private fun StartLogisticsTab(
    orders: List<SellerOrderSummary>,
    isSaving: Boolean,
    onCreate: (SellerOrderSummary, String, String, String, String, String, String) -> Unit
) {
    // Keyed on orders, so the selection resets to the first order whenever a reloaded list is not
    // equal to the last one. For example, with B selected, a reload that returns [A, B] with
    // changed fields selects A again. An empty list gives an empty id.
    var selectedOrderId by remember(orders) { mutableStateOf(orders.firstOrNull()?.id.orEmpty()) }
    // The form's fields are states owned here, so LogisticsColumnContent reads and writes them.
    val action = remember { mutableStateOf("REQUEST_AGENT_ADDRESS") }
    val warehouse = remember { mutableStateOf("") }
    val destination = remember { mutableStateOf("") }
    val carrier = remember { mutableStateOf("") }
    val tracking = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    // Null when the list is empty or the saved id is no longer present, and the label below then
    // reads "No order selected".
    val selectedOrder = orders.firstOrNull { it.id == selectedOrderId }
    // The returned value is called with the card's ColumnScope in the first item, so the form
    // shares the selected order and the field states above.
    val form = LogisticsColumnContent(isSaving, selectedOrder, action, warehouse, destination, carrier, tracking, note, onCreate)

    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) { form(this) }
        }
        item { Text("Selected order: ${selectedOrder?.let { "${it.productName} · ${it.id}" } ?: "No order selected"}", color = Color.Gray) }
        item { Text("There is no Logistics button on Orders. Seller-initiated records always start as draft and are then submitted through PATCH so audit events are generated.", style = MaterialTheme.typography.bodySmall) }
        // LazyColumn rejects duplicate keys, so order ids must be unique. The "start-" prefix
        // keeps these keys apart from the keys used in the other tabs.
        items(orders, key = { "start-${it.id}" }) { order ->
            Card(
                modifier = Modifier.fillMaxWidth().selectable(
                    selected = selectedOrderId == order.id,
                    onClick = { selectedOrderId = order.id }
                ),
                shape = RoundedCornerShape(14.dp)
            ) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // onClick is null so the radio button only shows the selection; taps are
                    // handled by the card's selectable modifier.
                    RadioButton(selected = selectedOrderId == order.id, onClick = null)
                    Column(Modifier.padding(start = 8.dp)) {
                        Text("${order.productName} · ${order.id}", fontWeight = FontWeight.SemiBold)
                        Text("${order.buyerName} • ${order.status} • ${order.value.formatCurrency()}", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                    }
                }
            }
        }
        // Adds a placeholder item only when the list is empty, so it appears after the intro
        // items.
        if (orders.isEmpty()) item { EmptyCard("No orders are available.") }
    }
}

@Composable
private fun LogisticsRequestsTab(
    requests: List<LogisticsRequest>,
    isSaving: Boolean,
    onDecision: (String, String, String) -> Unit
) {
    // Notes are keyed by request id and shared by all request cards. Like every tab's drafts, they
    // are lost when another tab is selected, because this composable then leaves the composition.
    val notes = remember { mutableStateMapOf<String, String>() }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items(requests, key = { "req-${it.id}" }) { request ->
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                // Records the seller started carry the seller as the first actor of their timeline.
                LogisticsRequestCard(request.timeline.firstOrNull()?.byRole == "SELLER", request, notes, isSaving, onDecision)
            }
        }
        if (requests.isEmpty()) item { EmptyCard("No lightweight logistics requests.") }
    }
}

@Composable
private fun ShipmentsTab(
    shipments: List<SellerShipment>,
    isSaving: Boolean,
    onAction: (SellerShipment, String, String, String, String, String) -> Unit
) {
    // Drafts are keyed by shipment id; ShipmentsTabCardContent falls back to the shipment's stored
    // values until a field is edited.
    val carrierDrafts = remember { mutableStateMapOf<String, String>() }
    val trackingDrafts = remember { mutableStateMapOf<String, String>() }
    val warehouseDrafts = remember { mutableStateMapOf<String, String>() }
    val holdDrafts = remember { mutableStateMapOf<String, String>() }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items(shipments, key = { "ship-${it.id}" }) { shipment ->
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                // Maps the card's status and hold values to an action through shipmentAction, then
                // passes the arguments in a different order from the lambda's parameters. For
                // example, status "" with hold "docs missing" sends "request_additional_qc" with
                // the carrier, tracking, warehouse and that hold note.
                ShipmentsTabCardContent(shipment, warehouseDrafts, carrierDrafts, trackingDrafts, holdDrafts, isSaving) { item, carrier, tracking, status, hold, warehouse ->
                    onAction(item, shipmentAction(status, hold), carrier, tracking, warehouse, hold)
                }
            }
        }
        if (shipments.isEmpty()) item { EmptyCard("No seller-managed shipments.") }
    }
}

@Composable
private fun AgentTab(
    agentName: String?,
    verificationStatus: String?,
    shipments: List<AgentShipment>,
    isSaving: Boolean,
    onUpdate: (AgentShipment, String, String, String, String) -> Unit
) {
    // Agent drafts are keyed by shipment id. Carrier and tracking are seeded from the shipment
    // below, while the note starts empty.
    val carrierDrafts = remember { mutableStateMapOf<String, String>() }
    val trackingDrafts = remember { mutableStateMapOf<String, String>() }
    val noteDrafts = remember { mutableStateMapOf<String, String>() }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            // A status such as "PENDING_REVIEW" shows as "Pending review", and a missing status
            // shows "Not available".
            SectionCard("Agent verification: ${verificationStatus?.label() ?: "Not available"}") {
                InfoLine("Company", agentName ?: "Not verified")
                Text("Agent updates are successful only when assigned and audit-written. Status and tracking are validated on the backend.", style = MaterialTheme.typography.bodySmall)
            }
        }
        items(shipments, key = { "agent-ship-${it.id}" }) { shipment ->
            SectionCard(shipment.orderIds.joinToString().ifBlank { "Agent shipment" }) {
                InfoLine("Current status", shipment.status.label())
                InfoLine("Carrier", shipment.outboundCarrier.orEmpty().ifBlank { "—" })
                InfoLine("Tracking", shipment.manualTrackingNumber.orEmpty().ifBlank { "—" })
                // "Unassigned" appears only when the agent id is blank.
                InfoLine("Assigned agent", shipment.agentId.ifBlank { "Unassigned" })
                // Uses the newest event, which is the last one in the list. A missing event or a
                // blank timestamp both show a dash.
                InfoLine("Updated", shipment.timelineEvents.lastOrNull()?.timestamp?.ifBlank { null } ?: "—")
                // getOrPut seeds the draft on the first draw, so a button press sends the stored
                // carrier even if the field was never edited.
                OutlinedTextField(carrierDrafts.getOrPut(shipment.id){shipment.outboundCarrier.orEmpty()}, { carrierDrafts[shipment.id] = it }, label = { Text("Carrier") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(trackingDrafts.getOrPut(shipment.id){shipment.manualTrackingNumber.orEmpty()}, { trackingDrafts[shipment.id] = it }, label = { Text("Tracking number") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(noteDrafts[shipment.id].orEmpty(), { noteDrafts[shipment.id] = it }, label = { Text("Agent note") }, modifier = Modifier.fillMaxWidth(), minLines = 2)
                // One full-width button for each AgentAction, in declaration order. Each button
                // sends that action's value with the current drafts, and the drafts are kept after
                // sending.
                AgentAction.entries.forEach { action ->
                    Button(enabled = !isSaving, onClick = { onUpdate(shipment, action.value, carrierDrafts[shipment.id].orEmpty(), trackingDrafts[shipment.id].orEmpty(), noteDrafts[shipment.id].orEmpty()) }, modifier = Modifier.fillMaxWidth()) { Text(action.label) }
                }
            }
        }
        if (shipments.isEmpty()) item { EmptyCard("No agent-assigned shipments.") }
    }
}

@Composable
private fun EmptyCard(message: String) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
private fun InfoLine(label: String, value: String) {
    Text("$label: $value", style = MaterialTheme.typography.bodySmall)
}

/** "IN_TRANSIT" shows as "In transit". */
internal fun String.label(): String = replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }

/**
 * Uses the default locale and no grouping or currency symbol, so 1234.5 gives "1234.50", or
 * "1234,50" in locales that use a comma decimal separator.
 */
internal fun Double.formatCurrency(): String = "%.2f".format(this)

/**
 * ShipmentsTabCardContent leaves the status empty for its warehouse save and its QC/docs request;
 * a hold note marks the request, anything else is the warehouse save.
 */
internal fun shipmentAction(status: String, hold: String): String = when {
    // A chosen status always wins, even when a hold note is also filled in.
    status.isNotBlank() -> status
    // With a blank status, any non-blank hold note turns the call into the QC/docs request. If
    // both are blank, the result is "warehouse".
    hold.isNotBlank() -> "request_additional_qc"
    else -> "warehouse"
}

/** The agent's manual updates, one button each. */
private enum class AgentAction(val value: String, val label: String) {
    /**
     * value is the string passed to onUpdate, and label is the button text.
     */
    RECEIVED("MARK_RECEIVED", "Mark received"),
    READY("READY", "Ready for outbound"),
    IN_TRANSIT("MARK_IN_TRANSIT", "Mark in transit"),
    DELIVERED("MARK_DELIVERED", "Mark delivered"),
}
