/*
 * Shows notifications from NotificationsViewModel inside a SellerSubScreen, with loading,
 * error-with-retry and content panes. The content groups items by their kind string and gives each
 * kind one SectionCard titled with that kind, listing each item's title and detail.
 */
package com.brasatia.seller.ui.notifications

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.ErrorPane
import com.brasatia.seller.ui.components.LoadingPane
import com.brasatia.seller.ui.components.SectionCard
import com.brasatia.seller.ui.components.SectionColumn
import com.brasatia.seller.ui.components.SellerSubScreen

@Composable
fun NotificationsScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: NotificationsViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    SellerSubScreen("Notifications", navController) { modifier ->
        when (val state = uiState) {
            is NotificationsUiState.Loading -> LoadingPane(modifier)
            is NotificationsUiState.Error -> ErrorPane(state.message, modifier, viewModel::loadNotifications)
            is NotificationsUiState.Success -> SectionColumn(modifier) {
                // An empty list shows only this notice, because groupBy then yields no cards.
                if (state.items.isEmpty()) Text("No notifications.")
                // The view model already orders the items by kind: overview, support, quality.
                state.items.groupBy { it.kind }.forEach { (kind, items) ->
                    SectionCard(kind) {
                        // groupBy keeps kinds in order of first appearance and keeps item order
                        // within each kind, so cards and rows follow the view model's order.
                        items.forEach { item ->
                            Text(item.title, fontWeight = FontWeight.SemiBold)
                            Text(item.detail)
                        }
                    }
                }
            }
        }
    }
}
