/*
 * Builds the seller dashboard from two view models: DashboardViewModel supplies a SellerOverview
 * and OnboardingViewModel supplies onboarding progress. Only the dashboard state picks the
 * loading, error or content pane. Onboarding adds a card on top when it is in Success, so an
 * onboarding failure hides that card but not the dashboard. DashboardContent turns the metrics
 * into five tappable tiles, two per row, then lists the store card, recent orders, live groups and
 * alerts. Every tap passes a route string to open, which the screen hands to
 * navController.navigate.
 */
package com.brasatia.seller.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.brasatia.seller.LocalOpenDrawer
import com.brasatia.seller.data.SellerOverview
import com.brasatia.seller.ui.SellerDestinations
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.AppBarNavigationIcon
import com.brasatia.seller.ui.components.ErrorPane
import com.brasatia.seller.ui.components.LoadingPane
import com.brasatia.seller.ui.components.asAmount
import com.brasatia.seller.ui.onboarding.OnboardingCardContent
import com.brasatia.seller.ui.onboarding.OnboardingUiState
import com.brasatia.seller.ui.onboarding.OnboardingViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: DashboardViewModel = viewModel(factory = factory)
    // Both view models come from the same factory, and each has its own state flow, collected
    // separately below.
    val onboardingViewModel: OnboardingViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val onboarding by onboardingViewModel.uiState.collectAsStateWithLifecycle()
    // Back and the drawer come back to this kept entry: load again what init loaded, unless it still loads.
    LaunchedEffect(Unit) {
        if (uiState !is DashboardState.Loading) viewModel.loadOverview()
        // The onboarding reload is checked on its own, so one view model can refresh while the
        // other is still loading its first result.
        if (onboarding !is OnboardingUiState.Loading) onboardingViewModel.loadOnboarding()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Seller dashboard", fontWeight = FontWeight.Bold) },
                navigationIcon = { AppBarNavigationIcon(onOpenDrawer = LocalOpenDrawer.current) }
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Onboarding is passed to the content in whatever state it is in; only the dashboard
            // state chooses the pane here.
            when (val state = uiState) {
                is DashboardState.Loading -> LoadingPane(Modifier.fillMaxSize())
                is DashboardState.Error -> ErrorPane(state.message, Modifier.fillMaxSize(), viewModel::loadOverview)
                is DashboardState.Success -> DashboardContent(state.overview, onboarding) { navController.navigate(it) }
            }
        }
    }
}

@Composable
private fun DashboardContent(overview: SellerOverview, onboarding: OnboardingUiState, open: (String) -> Unit) {
    val metrics = overview.metrics
    // The list order fixes the grid: Revenue and Orders share the first row, Live listings and
    // Active groups the second, and Pending shipments sits alone in the third. Orders and Active
    // groups both open ORDERS. Revenue is grouped with two decimals in the default locale, for
    // example 1234567.5 becomes 1,234,567.50 where the comma is the grouping mark.
    val tiles = listOf(
        DashboardMenuAction("Revenue", "%,.2f".format(metrics.totalRevenue), Icons.Default.Payments) { open(SellerDestinations.ESCROW) },
        DashboardMenuAction("Orders", metrics.totalOrders.toString(), Icons.AutoMirrored.Filled.ReceiptLong) { open(SellerDestinations.ORDERS) },
        DashboardMenuAction("Live listings", metrics.liveListings.toString(), Icons.Default.Store) { open(SellerDestinations.PRODUCTS) },
        DashboardMenuAction("Active groups", metrics.activeGroups.toString(), Icons.Default.Groups) { open(SellerDestinations.ORDERS) },
        DashboardMenuAction("Pending shipments", metrics.pendingShipments.toString(), Icons.Default.LocalShipping) { open(SellerDestinations.LOGISTICS) },
    )
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The card appears only in Success; a Loading or Error onboarding state leaves nothing on
        // the dashboard.
        if (onboarding is OnboardingUiState.Success) item {
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary)) {
                OnboardingCardContent(onboarding)
                // Only unfinished steps get a row, each opening its own route. The number is the
                // step's stepIndex, so finished steps leave gaps: with step 2 done, the rows read
                // 1 and 3.
                onboarding.steps.filterNot { it.isCompleted }.forEach { step ->
                    Text(
                        "${step.stepIndex}. ${step.title}",
                        Modifier.fillMaxWidth().clickable { open(step.route) }.padding(horizontal = 20.dp, vertical = 6.dp),
                        color = Color.White
                    )
                }
                // The spacer gives the card bottom room, since the step rows pad only themselves.
                Spacer(Modifier.height(12.dp))
            }
        }
        item {
            val store = overview.seller
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A blank factoryName shows "Your store", a blank location hides its row and a
                    // blank kycStatus shows a dash, so the card shows no empty labels.
                    Text(store.factoryName.ifBlank { "Your store" }, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    if (store.location.isNotBlank()) Text(store.location, style = MaterialTheme.typography.bodySmall)
                    Text("Quality score ${store.qualityScore.asAmount()}  ·  KYC ${store.kycStatus.ifBlank { "—" }}", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // chunked(2) splits the five tiles into rows of 2, 2 and 1, and each row is one lazy item.
        items(tiles.chunked(2)) { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { tile ->
                    Card(Modifier.weight(1f).clickable(onClick = tile.onClick)) {
                        Column(Modifier.padding(12.dp)) {
                            Icon(tile.icon, null, tint = MaterialTheme.colorScheme.primary)
                            Text(tile.value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                            Text(tile.label, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                // A lone tile keeps half the width because the Spacer takes the other weight(1f)
                // share; without it the last tile would stretch across the row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        item { SectionTitle("Recent orders") }
        if (overview.recentOrders.isEmpty()) item { Text("No orders yet.") }
        // Keys carry the "order_" and "group_" prefixes so an order and a group with the same id
        // do not clash, since every key in one LazyColumn must be unique.
        items(overview.recentOrders, key = { "order_${it.id}" }) { order ->
            Card(Modifier.fillMaxWidth().clickable { open("order_detail/${order.id}") }) {
                Column(Modifier.padding(12.dp)) {
                    Text(order.productName, fontWeight = FontWeight.SemiBold)
                    Text("${order.buyerName} · ${order.quantity} pcs · ${"%,.2f".format(order.value)}", style = MaterialTheme.typography.bodySmall)
                    Text("${order.status} · ETA ${order.eta}", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item { SectionTitle("Live groups") }
        if (overview.liveGroups.isEmpty()) item { Text("No live groups.") }
        items(overview.liveGroups, key = { "group_${it.id}" }) { group ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(group.productName, fontWeight = FontWeight.SemiBold)
                    Text("${group.currentQty} / ${group.targetQty} · ${group.status} · ${group.timeLeft}", style = MaterialTheme.typography.bodySmall)
                    LinearProgressIndicator(
                        progress = { if (group.targetQty > 0) group.currentQty.toFloat() / group.targetQty else 0f },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
        // The Alerts header appears only when there are alerts. Unlike orders and groups, an empty
        // alert list shows nothing at all.
        if (overview.alerts.isNotEmpty()) item { SectionTitle("Alerts") }
        // These items have no key, so the list identifies them by position.
        items(overview.alerts) { alert ->
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                Column(Modifier.padding(12.dp)) {
                    Text(alert.label, fontWeight = FontWeight.SemiBold)
                    Text(alert.detail, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    // One heading style is shared by the Recent orders, Live groups and Alerts sections.
    Text(text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}
