/*
 * Shows the seller's support tickets and a field for opening a new one, backed by
 * SupportViewModel's state. While loading, the loading pane replaces the whole section. Otherwise
 * one outcome line reports the view model's message or error, then the new-ticket form, then the
 * list.
 */
package com.brasatia.seller.ui.support

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import com.brasatia.seller.ui.components.FigureLine
import com.brasatia.seller.ui.components.LoadingPane
import com.brasatia.seller.ui.components.OutcomeLine
import com.brasatia.seller.ui.components.SectionCard
import com.brasatia.seller.ui.components.SectionColumn
import com.brasatia.seller.ui.components.SellerSubScreen

@Composable
fun SupportScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: SupportViewModel = viewModel(factory = factory)
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The subject is plain remembered screen state; the code shown here never clears it after a
    // ticket is created.
    var subject by remember { mutableStateOf("") }
    SellerSubScreen("Support", navController) { modifier ->
        when {
            state.isLoading -> LoadingPane(modifier)
            else -> SectionColumn(modifier) {
                // A failed load leaves no tickets, so Retry is offered then; a refused subject keeps the list.
                OutcomeLine(state.message, state.error, viewModel::loadSupport.takeIf { state.tickets.isEmpty() })
                SectionCard("New ticket") {
                    OutlinedTextField(subject, { subject = it }, label = { Text("Subject") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    // Disabled while isSubmitting, so repeated taps cannot send the same subject
                    // twice at once. The subject is passed as typed, blank included, and any check
                    // on it is left to createTicket.
                    Button(onClick = { viewModel.createTicket(subject) }, enabled = !state.isSubmitting, modifier = Modifier.fillMaxWidth()) { Text("Create ticket") }
                }
                SectionCard("Tickets") {
                    // An empty list shows a placeholder; otherwise each ticket's subject is shown
                    // with its status.
                    if (state.tickets.isEmpty()) Text("No support tickets.")
                    state.tickets.forEach { FigureLine(it.subject, it.status) }
                }
            }
        }
    }
}
