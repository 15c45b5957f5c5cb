/*
 * Shows the seller's inventory inside a SellerSubScreen titled Inventory. InventoryViewModel's
 * state chooses a loading pane, an error pane whose retry calls loadInventory, or the content. The
 * content is a summary card, then a card of low-stock alerts, then one card per item with its
 * stock, active groups and price tiers. Each list is composed with forEach rather than as lazy
 * items, so all entries are composed at once.
 */
package com.brasatia.seller.ui.inventory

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
fun InventoryScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: InventoryViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The lambda receives the modifier from SellerSubScreen and passes it to whichever pane is
    // shown.
    SellerSubScreen("Inventory", navController) { modifier ->
        when (val state = uiState) {
            is InventoryUiState.Loading -> LoadingPane(modifier)
            is InventoryUiState.Error -> ErrorPane(state.message, modifier, viewModel::loadInventory)
            is InventoryUiState.Success -> SectionColumn(modifier) {
                val inventory = state.inventory
                SectionCard("Summary") {
                    FigureLine("Total SKUs", inventory.summary.totalSkus.toString())
                    FigureLine("Low stock", inventory.summary.lowStock.toString())
                    FigureLine("Average MOQ", inventory.summary.avgMoq.toString())
                    FigureLine("Active groups", inventory.summary.activeGroups.toString())
                }
                SectionCard("Low-stock alerts") {
                    // An empty alert list shows only the notice. Otherwise each alert pairs its
                    // name with a count, for example "3 left".
                    if (inventory.lowStockAlerts.isEmpty()) Text("No low-stock alerts.")
                    inventory.lowStockAlerts.forEach { FigureLine(it.name, "${it.remaining} left") }
                }
                // This notice sits in the column outside any card, because there is no card around
                // the item list.
                if (inventory.items.isEmpty()) Text("No inventory items.")
                inventory.items.forEach { item ->
                    SectionCard(item.name) {
                        FigureLine("Stock", item.stock.toString())
                        FigureLine("Active groups", item.activeGroups.toString())
                        // Each price tier gets one line in list order, labelled by its quantity
                        // and priced through asAmount.
                        item.priceTiers.forEach { FigureLine("Qty ${it.qty}", it.price.asAmount()) }
                    }
                }
            }
        }
    }
}
