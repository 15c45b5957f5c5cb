package com.brasatia.seller.ui.analytics

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.ErrorPane
import com.brasatia.seller.ui.components.FigureLine
import com.brasatia.seller.ui.components.LoadingPane
import com.brasatia.seller.ui.components.SectionCard
import com.brasatia.seller.ui.components.SectionColumn
import com.brasatia.seller.ui.components.SellerSubScreen
import com.brasatia.seller.ui.components.asAmount

@Composable
fun AnalyticsScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: AnalyticsViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    SellerSubScreen("Analytics", navController) { modifier ->
        when (val state = uiState) {
            is AnalyticsUiState.Loading -> LoadingPane(modifier)
            is AnalyticsUiState.Error -> ErrorPane(state.message, modifier, viewModel::loadAnalytics)
            is AnalyticsUiState.Success -> SectionColumn(modifier) {
                val (overview, products, orders) = state.snapshot
                SectionCard("Overview") {
                    FigureLine("Total revenue", overview.metrics.totalRevenue.asAmount())
                    FigureLine("Total orders", overview.metrics.totalOrders.toString())
                    FigureLine("Active groups", overview.metrics.activeGroups.toString())
                    FigureLine("Live listings", overview.metrics.liveListings.toString())
                    FigureLine("Pending shipments", overview.metrics.pendingShipments.toString())
                }
                SectionCard("Products (${products.size})") {
                    if (products.isEmpty()) Text("No products.")
                    products.forEach { FigureLine(it.name, "${it.revenue.asAmount()} • ${it.activeGroups} groups") }
                }
                SectionCard("Orders (${orders.size})") {
                    if (orders.isEmpty()) Text("No orders.")
                    orders.groupingBy { it.status }.eachCount().forEach { (status, count) -> FigureLine(status, count.toString()) }
                    if (orders.isNotEmpty()) FigureLine("Order value", orders.sumOf { it.value }.asAmount())
                }
            }
        }
    }
}
