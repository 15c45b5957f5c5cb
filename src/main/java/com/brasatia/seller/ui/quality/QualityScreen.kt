/*
 * Shows quality figures and open issues from QualityViewModel's state. A loading pane or an error
 * pane replaces the content until a Success state arrives. The error pane's retry reloads through
 * loadQuality. Success shows a summary card with the pass rate, open issues and audits due,
 * followed by one line per issue, or a placeholder when there are none.
 */
package com.brasatia.seller.ui.quality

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

@Composable
fun QualityScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: QualityViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    SellerSubScreen("Quality", navController) { modifier ->
        when (val state = uiState) {
            is QualityUiState.Loading -> LoadingPane(modifier)
            is QualityUiState.Error -> ErrorPane(state.message, modifier, viewModel::loadQuality)
            is QualityUiState.Success -> SectionColumn(modifier) {
                val summary = state.quality.summary
                SectionCard("Summary") {
                    // The pass rate is printed as its own string form with a percent sign
                    // appended; there is no rounding here.
                    FigureLine("Pass rate", "${summary.passRate}%")
                    FigureLine("Open issues", summary.openIssues.toString())
                    FigureLine("Audits due", summary.auditsDue.toString())
                }
                SectionCard("Issues") {
                    if (state.quality.issues.isEmpty()) Text("No quality issues.")
                    // Each issue shows its title, with severity and status joined by a bullet.
                    state.quality.issues.forEach { FigureLine(it.title, "${it.severity} • ${it.status}") }
                }
            }
        }
    }
}
