/*
 * Shows campaign summary figures, the existing campaigns, and a form for a new campaign, all from
 * PromotionsViewModel's single state. The form's inputs are remembered here and passed, together
 * with the view model and the state itself, to PromotionsColumnContent, which reads and writes
 * them. While state.isLoading is set, the loading pane replaces the whole section.
 */
package com.brasatia.seller.ui.promotions

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.FigureLine
import com.brasatia.seller.ui.components.LoadingPane
import com.brasatia.seller.ui.components.OutcomeLine
import com.brasatia.seller.ui.components.SectionCard
import com.brasatia.seller.ui.components.SectionColumn
import com.brasatia.seller.ui.components.SellerSubScreen
import com.brasatia.seller.ui.components.asAmount

@Composable
fun PromotionsScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: PromotionsViewModel = viewModel(factory = factory)
    // Kept as a State object rather than a delegated value because it is passed to
    // PromotionsColumnContent, which reads the current value itself.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // These inputs survive recomposition through remember but are not saved across activity
    // recreation.
    val name = remember { mutableStateOf("") }
    val productMenuExpanded = remember { mutableStateOf(false) }
    val productId = remember { mutableStateOf("") }
    val discount = remember { mutableStateOf("") }
    val budget = remember { mutableStateOf("") }
    val startDate = remember { mutableStateOf("") }
    val endDate = remember { mutableStateOf("") }
    SellerSubScreen("Promotions", navController) { modifier ->
        val state = uiState.value
        if (state.isLoading) LoadingPane(modifier) else SectionColumn(modifier) {
            // A failed load leaves both lists empty, so Retry is offered then; a refused campaign keeps them.
            val loadFailed = state.promotions.campaigns.isEmpty() && state.products.isEmpty()
            // The retry action is passed only when both lists are empty; otherwise OutcomeLine
            // receives null.
            OutcomeLine(state.message, state.error, viewModel::loadPromotions.takeIf { loadFailed })
            SectionCard("Summary") {
                FigureLine("Active campaigns", state.promotions.summary.activeCampaigns.toString())
                FigureLine("Monthly spend", state.promotions.summary.monthlySpend.asAmount())
                // CTR uses the same amount formatting as money, with a percent sign appended.
                FigureLine("CTR", "${state.promotions.summary.ctr.asAmount()}%")
            }
            SectionCard("Campaigns") {
                if (state.promotions.campaigns.isEmpty()) Text("No campaigns yet.")
                // The discount suffix is added only when discountPercent is not null. For example,
                // a status of "Active" with 15 gives "Active • 15% off".
                state.promotions.campaigns.forEach { campaign ->
                    val discountText = campaign.discountPercent?.let { " • $it% off" }.orEmpty()
                    FigureLine(campaign.name, "${campaign.status}$discountText")
                }
            }
            SectionCard("New campaign") {
                PromotionsColumnContent(name, productMenuExpanded, uiState, productId, discount, budget, startDate, endDate, viewModel)
            }
        }
    }
}
