/*
 * Shows the seller's factories from FactoryViewModel's state and lets the user switch the active
 * one or add a new one. The uiState flow picks one of three panes: a loading pane, an error pane
 * whose retry calls loadFactories, or a list. In the list, each store card either marks itself
 * active or offers a Use button that calls selectFactory with its id. A form card at the end edits
 * a local SellerStoreDraft. Pressing Add factory runs SellerValidators.validateStoreDraft first,
 * and only an empty error list lets the draft reach addFactory, after which the form is reset.
 */
package com.brasatia.seller.ui.factory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brasatia.seller.data.SellerStoreDraft
import com.brasatia.seller.data.SellerValidators
import com.brasatia.seller.data.ValidationError
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.ErrorPane
import com.brasatia.seller.ui.components.FormField
import com.brasatia.seller.ui.components.LoadingPane

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FactoriesScreen(factory: SellerViewModelFactory) {
    // viewModel(factory) returns the instance kept by the current ViewModelStoreOwner, so
    // recomposition reuses the same FactoryViewModel and its state rather than building a new one.
    val viewModel: FactoryViewModel = viewModel(factory = factory)
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // pane shows the latest state when the screen comes back into view.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The draft is held with remember, not rememberSaveable, so it survives recomposition but is
    // lost when the composition is recreated, for example on rotation.
    var draft by remember { mutableStateOf(SellerStoreDraft()) }
    // Only the Add factory button sets these errors; editing a field does not clear them, so old
    // messages stay until the next press.
    var errors by remember { mutableStateOf(emptyList<ValidationError>()) }

    Scaffold(topBar = { TopAppBar(title = { Text("Factories", fontWeight = FontWeight.Bold) }) }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Binding uiState to a local val lets each branch smart-cast to its FactoryState
            // subtype, which a delegated property does not allow.
            when (val state = uiState) {
                is FactoryState.Loading -> LoadingPane(Modifier.fillMaxSize())
                is FactoryState.Error -> ErrorPane(state.message, Modifier.fillMaxSize(), viewModel::loadFactories)
                is FactoryState.Success -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The empty notice is an extra item; the new-factory card below still follows
                    // it, so a first factory can be added from an empty list.
                    if (state.factories.isEmpty()) item { Text("No factories yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    // Keying by id keeps each card's identity when the list reorders or grows;
                    // LazyColumn throws if two stores share an id.
                    items(state.factories, key = { it.id }) { store ->
                        val active = store.id == state.activeStoreId
                        Card(colors = CardDefaults.cardColors(containerColor = if (active) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant)) {
                            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    // A blank verifiedName, whether empty or whitespace-only,
                                    // falls back to companyName.
                                    Text(store.verifiedName.ifBlank { store.companyName }, fontWeight = FontWeight.SemiBold)
                                    Text("${store.location} · KYC ${store.kycStatus} · ${store.productCount} products", style = MaterialTheme.typography.bodySmall)
                                }
                                // Only the card whose id equals activeStoreId gets the Active
                                // label and the primaryContainer colour; every other card shows
                                // Use, so the active store cannot be chosen again from here.
                                if (active) Text("Active", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                                else OutlinedButton(onClick = { viewModel.selectFactory(store.id) }) { Text("Use") }
                            }
                        }
                    }
                    item {
                        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text("New factory", fontWeight = FontWeight.SemiBold)
                                // Each field writes back through copy, so draft is replaced by a
                                // new value and the state change drives recomposition.
                                FormField("Factory name", draft.verifiedName) { draft = draft.copy(verifiedName = it) }
                                FormField("Location", draft.location) { draft = draft.copy(location = it) }
                                FormField("Goods category", draft.goodsCategory) { draft = draft.copy(goodsCategory = it) }
                                FormField("Years active", draft.yearsActive) { draft = draft.copy(yearsActive = it) }
                                FormField("Certifications (comma-separated)", draft.certifications) { draft = draft.copy(certifications = it) }
                                FormField("Primary contact name", draft.primaryContactName) { draft = draft.copy(primaryContactName = it) }
                                FormField("Primary contact channel", draft.primaryContactChannel) { draft = draft.copy(primaryContactChannel = it) }
                                errors.forEach { Text(it.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                                Button(
                                    onClick = {
                                        errors = SellerValidators.validateStoreDraft(draft)
                                        if (errors.isEmpty()) {
                                            // The form is cleared right after addFactory is
                                            // called; whether the add worked shows only through
                                            // uiState.
                                            viewModel.addFactory(draft)
                                            draft = SellerStoreDraft()
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth()
                                ) { Text("Add factory") }
                            }
                        }
                    }
                }
            }
        }
    }
}
