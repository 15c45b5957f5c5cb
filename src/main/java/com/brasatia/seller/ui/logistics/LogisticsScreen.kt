package com.brasatia.seller.ui.logistics
/* TEMP-EXCLUDED: does not compile yet; its issue brings it back.

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brasatia.seller.data.AgentShipment
import com.brasatia.seller.data.LogisticsRequest
import com.brasatia.seller.data.SellerOrderSummary
import com.brasatia.seller.data.SellerShipment

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LogisticsScreen(
    viewModel: LogisticsViewModel,
    onNavigateBack: () -> Unit
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The selected tab is kept in composition rather than in uiState, so it survives loading and
    // error states.
    var selectedTab by remember { mutableIntStateOf(0) }
    val tabs = listOf("Start", "Requests", "Shipments", "Agent")

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Logistics", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, null) } }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            TabRow(selectedTabIndex = selectedTab) {
                tabs.forEachIndexed { index, title ->
                    Tab(selected = selectedTab == index, onClick = { selectedTab = index }, text = { Text(title) })
                }
            }
            when (val state = uiState) {
                is LogisticsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                is LogisticsUiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(state.message, color = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(8.dp))
                        Button(onClick = viewModel::refresh) { Text("Retry") }
                    }
                }
                is LogisticsUiState.Success -> {
                    // The message card appears above whichever tab is selected.
                    if (state.message != null) {
                        Card(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                        ) {
                            Text(state.message, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    // isSaving is passed into every tab and disables its action buttons while a
                    // save is running.
                    if (state.isSaving) LinearProgressIndicator(Modifier.fillMaxWidth())
                    // The indexes must match the order of tabs above. Any index from 3 upward
                    // falls through to AgentTab.
                    when (selectedTab) {
                        0 -> StartLogisticsTab(state.orders, state.isSaving, viewModel::createRecord)
                        1 -> LogisticsRequestsTab(state.requests, state.isSaving, viewModel::submitRequestDecision)
                        2 -> ShipmentsTab(state.shipments, state.isSaving, viewModel::submitShipmentAction)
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
    // Keyed on orders, so a new orders list resets the selection to its first order. With no
    // orders, selectedOrder below is null and the create button stays disabled.
    var selectedOrderId by remember(orders) { mutableStateOf(orders.firstOrNull()?.id.orEmpty()) }
    var action by remember { mutableStateOf("REQUEST_AGENT_ADDRESS") }
    var warehouse by remember { mutableStateOf("") }
    var destination by remember { mutableStateOf("") }
    var carrier by remember { mutableStateOf("") }
    var tracking by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Looked up on every recomposition. It becomes null when the selected id is no longer in the
    // list, which disables the create button.
    val selectedOrder = orders.firstOrNull { it.id == selectedOrderId }

    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            SectionCard("Create Seller-Owned Record") {
                Text("Action", fontWeight = FontWeight.SemiBold)
                // Choosing an action clears every field, so text typed for one action is never
                // sent with another. onCreate always receives all five fields, whatever the
                // action.
                StartAction.entries.forEach { item ->
                    Row(
                        modifier = Modifier.selectable(
                            selected = action == item.value,
                            onClick = {
                                action = item.value
                                warehouse = ""
                                destination = ""
                                carrier = ""
                                tracking = ""
                                note = ""
                            },
                            role = Role.RadioButton
                        ).padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick is null so that only the row's selectable handles the tap, which
                        // makes the whole row the touch target.
                        RadioButton(selected = action == item.value, onClick = null)
                        Text(item.label)
                    }
                }
                // Only the fields for the current action are shown. The else branch covers
                // REQUEST_AGENT_ADDRESS and any other StartAction value.
                when (action) {
                    "DIRECT_WAREHOUSE_PROVIDING" -> {
                        RequiredField("Warehouse", warehouse, { warehouse = it })
                        RequiredField("Destination Address", destination, { destination = it }, minLines = 3)
                    }
                    "AGENT_ARRANGED" -> {
                        RequiredField("Carrier", carrier, { carrier = it })
                        RequiredField("Tracking Number", tracking, { tracking = it })
                    }
                    else -> RequiredField("Remarks for Agent / Seller Instructions", note, { note = it }, minLines = 3)
                }
                Text("Selected order: ${selectedOrder?.orderNumber ?: "No order selected"}", color = Color.Gray)
                // enabled already requires a selected order. The elvis return inside onClick is a
                // second guard that gives onCreate a non-null order.
                Button(
                    enabled = !isSaving && selectedOrder != null,
                    onClick = { onCreate(selectedOrder ?: return@Button, action, warehouse, destination, carrier, tracking, note) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Create Safe Record") }
            }
        }
        item { Text("There is no Logistics button on Orders. Seller-initiated records always start as draft and are then submitted through PATCH so audit events are generated.", style = MaterialTheme.typography.bodySmall) }
        // Keys must be unique across this LazyColumn, and a repeated key makes it throw. The
        // prefix keeps these keys apart from other items, but duplicate order ids would still
        // collide.
        items(orders, key = { "start-${it.id}" }) { order ->
            Card(
                modifier = Modifier.fillMaxWidth().selectable(
                    selected = selectedOrderId == order.id,
                    onClick = { selectedOrderId = order.id }
                ),
                shape = RoundedCornerShape(14.dp)
            ) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = selectedOrderId == order.id, onClick = null)
                    Column(Modifier.padding(start = 8.dp)) {
                        Text(order.orderNumber, fontWeight = FontWeight.SemiBold)
                        Text("${order.customerName} • ${order.status} • ${order.totalAmount.formatCurrency()}", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                    }
                }
            }
        }
        // An empty-state card is added only when there are no orders. The form above still
        // renders, with its button disabled.
        if (orders.isEmpty()) item { EmptyCard("No orders are available.") }
    }
}

@Composable
private fun LogisticsRequestsTab(
    requests: List<LogisticsRequest>,
    isSaving: Boolean,
    onDecision: (String, String, String) -> Unit
) {
    // Notes are keyed by request id alone, so a note survives a new version of the same request.
    // Notes for requests that drop out of the list stay in the map.
    val notes = remember { mutableStateMapOf<String, String>() }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The version is part of the key, so a changed request is treated as a new item and loses
        // its item-local state. The notes map lives outside the items and is kept.
        items(requests, key = { "req-${it.id}-${it.version}" }) { request ->
            SectionCard("Order: ${request.orderNumber ?: "—"}") {
                // ifBlank shows a dash for empty or whitespace-only values.
                InfoLine("Buyer requested action", request.buyerRequestedAction.ifBlank { "—" })
                InfoLine("Buyer name", request.buyerName.ifBlank { "—" })
                InfoLine("Buyer contact", request.buyerContact.ifBlank { "—" })
                InfoLine("Buyer note", request.requestNote.ifBlank { "—" })
                InfoLine("Status", request.status.label())
                OutlinedTextField(
                    value = notes[request.id].orEmpty(),
                    onValueChange = { notes[request.id] = it },
                    label = { Text("Seller decision note") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(enabled = !isSaving, onClick = { onDecision(request.id, "ACCEPTED", notes[request.id].orEmpty()) }, modifier = Modifier.weight(1f)) { Text("Accept") }
                    OutlinedButton(enabled = !isSaving, onClick = { onDecision(request.id, "REJECTED", notes[request.id].orEmpty()) }, modifier = Modifier.weight(1f)) { Text("Reject") }
                }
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
    // Each draft is seeded from the shipment the first time its id is shown. Because the maps are
    // keyed by id only, a later server value for the same shipment does not replace a draft
    // already present.
    val carrierDrafts = remember { mutableStateMapOf<String, String>() }
    val trackingDrafts = remember { mutableStateMapOf<String, String>() }
    val warehouseDrafts = remember { mutableStateMapOf<String, String>() }
    val holdDrafts = remember { mutableStateMapOf<String, String>() }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // With the version in the key, an updated shipment recomposes as a fresh item, but it
        // still reads the existing drafts for its id.
        items(shipments, key = { "ship-${it.id}-${it.version}" }) { shipment ->
            ShipmentCard(
                shipment = shipment,
                carrier = carrierDrafts.getOrPut(shipment.id) { shipment.carrier },
                tracking = trackingDrafts.getOrPut(shipment.id) { shipment.trackingNumber },
                warehouseAddress = warehouseDrafts.getOrPut(shipment.id) { shipment.warehouseAddress },
                holdReason = holdDrafts.getOrPut(shipment.id) { shipment.holdReason },
                isSaving = isSaving,
                onCarrierChange = { carrierDrafts[shipment.id] = it },
                onTrackingChange = { trackingDrafts[shipment.id] = it },
                onWarehouseChange = { warehouseDrafts[shipment.id] = it },
                onHoldChange = { holdDrafts[shipment.id] = it },
                onAction = { value, carrier, tracking, warehouse, hold ->
                    onAction(shipment, value, carrier, tracking, warehouse, hold)
                }
            )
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
    // Drafts follow the same rule as in ShipmentsTab: seeded once per shipment id and then owned
    // by the user's edits.
    val carrierDrafts = remember { mutableStateMapOf<String, String>() }
    val trackingDrafts = remember { mutableStateMapOf<String, String>() }
    val noteDrafts = remember { mutableStateMapOf<String, String>() }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            // A null verification status shows "Not available", and a null company name shows "Not
            // verified".
            SectionCard("Agent verification: ${verificationStatus?.label() ?: "Not available"}") {
                InfoLine("Company", agentName ?: "Not verified")
                Text("Agent updates are successful only when assigned and audit-written. Status and tracking are validated on the backend.", style = MaterialTheme.typography.bodySmall)
            }
        }
        items(shipments, key = { "agent-ship-${it.id}-${it.version}" }) { shipment ->
            SectionCard(shipment.orderNumber ?: "Agent shipment") {
                InfoLine("Current status", shipment.status.label())
                InfoLine("Carrier", shipment.carrier.ifBlank { "—" })
                InfoLine("Tracking", shipment.trackingNumber.ifBlank { "—" })
                // The agent's name is preferred. If it is null, the id is shown, and "Unassigned"
                // appears only when the id is blank.
                InfoLine("Assigned agent", shipment.assignedAgentName ?: shipment.assignedAgentId.ifBlank { "Unassigned" })
                InfoLine("Updated", shipment.updatedAt.formatTimestamp())
                OutlinedTextField(carrierDrafts.getOrPut(shipment.id){shipment.carrier}, { carrierDrafts[shipment.id] = it }, label = { Text("Carrier") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(trackingDrafts.getOrPut(shipment.id){shipment.trackingNumber}, { trackingDrafts[shipment.id] = it }, label = { Text("Tracking number") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(noteDrafts.getOrPut(shipment.id){shipment.agentNote}, { noteDrafts[shipment.id] = it }, label = { Text("Agent note") }, modifier = Modifier.fillMaxWidth(), minLines = 2)
                // Each action gets its own button, and every button sends the same carrier,
                // tracking and note drafts for this shipment.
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
*/
