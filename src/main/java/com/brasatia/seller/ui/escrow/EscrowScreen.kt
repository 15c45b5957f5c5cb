package com.brasatia.seller.ui.escrow

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.ErrorPane
import com.brasatia.seller.ui.components.FigureLine
import com.brasatia.seller.ui.components.LoadingPane
import com.brasatia.seller.ui.components.OutcomeLine
import com.brasatia.seller.ui.components.SectionCard
import com.brasatia.seller.ui.components.SectionColumn
import com.brasatia.seller.ui.components.SellerSubScreen
import com.brasatia.seller.ui.components.asAmount

@Composable
fun EscrowScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: EscrowViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val request by viewModel.payoutRequestState.collectAsStateWithLifecycle()
    var bank by remember { mutableStateOf("") }
    var account by remember { mutableStateOf("") }
    SellerSubScreen("Escrow & payouts", navController) { modifier ->
        when (val state = uiState) {
            is EscrowUiState.Loading -> LoadingPane(modifier)
            is EscrowUiState.Error -> ErrorPane(state.message, modifier, viewModel::loadData)
            is EscrowUiState.Success -> SectionColumn(modifier) {
                val escrow = state.escrow
                val payouts = state.payouts
                SectionCard("Escrow") {
                    FigureLine("Locked", escrow.summary.locked.asAmount())
                    FigureLine("Pending release", escrow.summary.pendingRelease.asAmount())
                    FigureLine("Released", escrow.summary.released.asAmount())
                    escrow.items.forEach { FigureLine("${it.order} • ${it.status}", it.amount.asAmount()) }
                }
                SectionCard("Payouts") {
                    FigureLine("Available balance", payouts.summary.availableBalance.asAmount())
                    FigureLine("Scheduled", payouts.summary.scheduled.asAmount())
                    FigureLine("Completed", payouts.summary.completed.asAmount())
                    if (payouts.items.isEmpty()) Text("No payouts yet.")
                    payouts.items.forEach { FigureLine("${it.date} • ${it.order} • ${it.status}", it.amount.asAmount()) }
                }
                SectionCard("Payout request") {
                    OutlinedTextField(bank, { bank = it }, label = { Text("Bank") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(account, { account = it }, label = { Text("Account") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutcomeLine(request.successMessage, request.errorMessage)
                    if (request.successMessage != null || request.errorMessage != null) {
                        TextButton(onClick = viewModel::clearPayoutRequestState) { Text("Dismiss") }
                    }
                    Button(
                        onClick = { viewModel.requestPayout(bank, account) },
                        enabled = !request.isSubmitting,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Request payout") }
                }
            }
        }
    }
}
