/*
 * Holds the orders list and the order detail screen, both inside OrdersScaffold with a back arrow
 * that pops the back stack. OrdersScreen shows OrdersViewModel's orders as tappable cards that
 * navigate to order_detail with the order's id. OrderDetailScreen reads that orderId from the
 * current back stack entry and asks OrderDetailViewModel to load it. The detail content shows
 * read-only cards for the order, group progress, shipment, milestones and consolidation, then an
 * action form. Each button calls applyAction with an action name (ship, warehouse or hold) and
 * five optional strings. Both screens share LoadingOrError for loading and errors.
 */
package com.brasatia.seller.ui.orders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.brasatia.seller.data.SellerOrderDetail
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.AppBarNavigationIcon

/** Relative media urls ("/media/...") are joined to the base URL; absolute ones stay as they are. */
internal fun mediaUrl(baseUrl: String, url: String): String =
    if (url.startsWith("/")) baseUrl.trimEnd('/') + url else url

/**
 * Wraps both screens in a Scaffold whose navigation icon pops the back stack; the content fills
 * the space left after the top bar's padding.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OrdersScaffold(title: String, navController: NavHostController, content: @Composable () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, fontWeight = FontWeight.Bold) },
                navigationIcon = { AppBarNavigationIcon(onNavigateBack = { navController.popBackStack() }) }
            )
        }
    ) { padding -> Box(Modifier.fillMaxSize().padding(padding)) { content() } }
}

/**
 * A null message means loading and shows a spinner; a non-null message is an error and adds a
 * Retry button that calls onRetry.
 */
@Composable
private fun LoadingOrError(message: String?, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (message == null) CircularProgressIndicator() else Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(message, color = MaterialTheme.colorScheme.error)
            Button(onClick = onRetry, modifier = Modifier.padding(top = 8.dp)) { Text("Retry") }
        }
    }
}

@Composable
fun OrdersScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: OrdersViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Back and the drawer come back to this kept entry: load again what init loaded, unless it still loads.
    LaunchedEffect(Unit) { if (uiState !is OrdersUiState.Loading) viewModel.loadOrders() }
    OrdersScaffold("Orders", navController) {
        when (val state = uiState) {
            is OrdersUiState.Loading -> LoadingOrError(null, viewModel::loadOrders)
            is OrdersUiState.Error -> LoadingOrError(state.message, viewModel::loadOrders)
            is OrdersUiState.Success -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(state.orders, key = { it.id }) { order ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { navController.navigate("order_detail/${order.id}") },
                        shape = RoundedCornerShape(14.dp)
                    ) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The single image field comes first; if it is blank, the first entry
                            // of images is used. With neither, no thumbnail is drawn and the text
                            // column starts at the row's edge.
                            val image = order.image.ifBlank { order.images.firstOrNull().orEmpty() }
                            if (image.isNotBlank()) {
                                // mediaUrl trims trailing slashes from the base before adding a
                                // path that starts with "/", so a base ending in "/" plus
                                // "/media/a.jpg" has exactly one slash between them. An absolute
                                // URL passes through unchanged.
                                AsyncImage(mediaUrl(state.baseUrl, image), null, Modifier.size(56.dp), contentScale = ContentScale.Crop)
                            }
                            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                                Text(order.productName, fontWeight = FontWeight.SemiBold)
                                Text("${order.buyerName} · Qty ${order.quantity}", style = MaterialTheme.typography.bodySmall)
                                // This value has no thousands grouping: 1234.5 prints as 1234.50
                                // in a locale that uses a dot for decimals.
                                Text("ETA ${order.eta} · ${"%.2f".format(order.value)}", style = MaterialTheme.typography.bodySmall)
                            }
                            Text(order.status, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                // The notice follows the items; with an empty list it is the only item.
                if (state.orders.isEmpty()) item { Text("No orders yet.") }
            }
        }
    }
}

@Composable
fun OrderDetailScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: OrderDetailViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The id is read once, from the entry that is current at first composition, and kept by
    // remember. A missing argument becomes an empty string, which is still passed to loadOrder.
    val orderId = remember { navController.currentBackStackEntry?.arguments?.getString("orderId").orEmpty() }
    // Keyed on orderId, this load runs on first composition and runs again only if the id changes;
    // the retry buttons call loadOrder with the same id.
    LaunchedEffect(orderId) { viewModel.loadOrder(orderId) }
    OrdersScaffold("Order", navController) {
        when (val state = uiState) {
            is OrderDetailUiState.Loading -> LoadingOrError(null) { viewModel.loadOrder(orderId) }
            is OrderDetailUiState.Error -> LoadingOrError(state.message) { viewModel.loadOrder(orderId) }
            is OrderDetailUiState.Success -> OrderDetailContent(state, viewModel::applyAction)
        }
    }
}

@Composable
private fun DetailCard(title: String, vararg lines: String?) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            lines.filterNotNull().forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

@Composable
private fun OrderDetailContent(
    state: OrderDetailUiState.Success,
    onAction: (String, String?, String?, String?, String?, String?) -> Unit,
) {
    val order: SellerOrderDetail = state.order
    // Keyed by order.id, these fields survive rotation and process recreation, and they reset to
    // the order's stored values when a different order is shown. A later reload of the same order
    // leaves the typed text as it is.
    var carrier by rememberSaveable(order.id) { mutableStateOf(order.carrier.orEmpty()) }
    var tracking by rememberSaveable(order.id) { mutableStateOf(order.trackingNumber.orEmpty()) }
    var warehouse by rememberSaveable(order.id) { mutableStateOf(order.warehouseName.orEmpty()) }
    // Hold reason and note always start empty, because the order carries no stored value for them.
    var holdReason by rememberSaveable(order.id) { mutableStateOf("") }
    var note by rememberSaveable(order.id) { mutableStateOf("") }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The result of the last action (or its error) stays above the order.
        state.message?.let { message ->
            item {
                Card(
                    Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                ) { Text(message, Modifier.padding(12.dp), fontWeight = FontWeight.SemiBold) }
            }
        }
        // While isSaving is true this bar shows and all three action buttons are disabled, so no
        // second action can start from here until the state clears the flag.
        if (state.isSaving) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        item {
            // Same choice as in the list: the image field first, then the first entry of images.
            val image = order.image.ifBlank { order.images.firstOrNull().orEmpty() }
            if (image.isNotBlank()) {
                AsyncImage(mediaUrl(state.baseUrl, image), null, Modifier.fillMaxWidth().height(180.dp), contentScale = ContentScale.Crop)
            }
            DetailCard(
                order.productName,
                "Status: ${order.status}",
                "Buyer: ${order.buyerName}",
                "Qty ${order.qty} × ${"%.2f".format(order.unitPrice)} = ${"%.2f".format(order.value)}",
                "Payment: ${order.paymentStatus}" + (order.paymentMethod?.let { " ($it)" } ?: ""),
                "ETA ${order.eta}",
            )
        }
        item {
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Group progress", fontWeight = FontWeight.Bold)
                    // coerceAtLeast(1) avoids dividing by zero. With a target of 0, the bar
                    // divides currentQty by 1 while the text below still prints the raw 0.
                    val target = order.groupTargetQty.coerceAtLeast(1)
                    LinearProgressIndicator(progress = { order.groupCurrentQty.toFloat() / target }, modifier = Modifier.fillMaxWidth())
                    Text("${order.groupCurrentQty}/${order.groupTargetQty} units", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item {
            DetailCard(
                "Shipment",
                "Route: ${order.origin} → ${order.destination}",
                "Shipment status: ${order.shipmentStatus}",
                order.carrier?.let { "Carrier: $it" },
                order.trackingNumber?.let { "Tracking: $it" },
            )
        }
        if (order.milestones.isNotEmpty()) item {
            // Each milestone becomes one line: a finished step labelled Packed with date d reads
            // "✓ Packed · d", and an unfinished one starts with "○ ". The spread operator turns
            // the list into DetailCard's vararg.
            DetailCard("Milestones", *order.milestones.map { (if (it.done) "✓ " else "○ ") + it.label + (it.date?.let { d -> " · $d" } ?: "") }.toTypedArray())
        }
        // The card shows if either field is present, and DetailCard drops any inner line whose
        // value is null.
        if (order.consolidationId != null || order.warehouseName != null) item {
            DetailCard(
                "Consolidation",
                order.consolidationId?.let { "Consolidation $it" + (order.consolidationStatus?.let { s -> " · $s" } ?: "") },
                order.warehouseName?.let { "Warehouse: $it" },
                order.outboundCarrier?.let { "Outbound carrier: $it" },
                order.masterTrackingNumber?.let { "Master tracking: $it" },
            )
        }
        item {
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Actions", fontWeight = FontWeight.Bold)
                    // The note goes with whichever action is taken.
                    OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text("Note") }, minLines = 2)
                    OutlinedTextField(carrier, { carrier = it }, Modifier.fillMaxWidth(), label = { Text("Carrier") }, singleLine = true)
                    OutlinedTextField(tracking, { tracking = it }, Modifier.fillMaxWidth(), label = { Text("Tracking number") }, singleLine = true)
                    // Ship sends carrier and tracking, with null for the warehouse and hold-reason
                    // slots. The other two buttons likewise fill only their own slot plus the
                    // note. Values are sent as typed, even when blank.
                    Button(enabled = !state.isSaving, onClick = { onAction(SHIP, carrier, tracking, null, null, note) }, modifier = Modifier.fillMaxWidth()) { Text("Mark shipped") }
                    OutlinedTextField(warehouse, { warehouse = it }, Modifier.fillMaxWidth(), label = { Text("Warehouse") }, singleLine = true)
                    // Only the warehouse slot is filled here, so carrier and tracking edits are
                    // not sent with this action.
                    OutlinedButton(enabled = !state.isSaving, onClick = { onAction(WAREHOUSE, null, null, warehouse, null, note) }, modifier = Modifier.fillMaxWidth()) { Text("Save warehouse") }
                    OutlinedTextField(holdReason, { holdReason = it }, Modifier.fillMaxWidth(), label = { Text("Hold reason") })
                    // Only the hold reason and the note are sent, and the reason may be empty.
                    OutlinedButton(enabled = !state.isSaving, onClick = { onAction(HOLD, null, null, null, holdReason, note) }, modifier = Modifier.fillMaxWidth()) { Text("Put on hold") }
                }
            }
        }
    }
}

/**
 * These names go to onAction as its first argument; what each one does is decided in the view
 * model's applyAction.
 */
private const val SHIP = "ship"
private const val WAREHOUSE = "warehouse"
private const val HOLD = "hold"
