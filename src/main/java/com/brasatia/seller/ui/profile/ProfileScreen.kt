/*
 * Shows the seller agent's profile as an editable form, followed by the managed factories, an
 * app-update card and a logout button, all backed by ProfileViewModel. uiState supplies the
 * profile and factory list, and a separate updateState flow drives only the update card.
 * ProfileForm edits a local copy of the profile and passes a modified copy to saveProfile. The
 * list fields are edited as comma-separated text and split back into lists on save. Adding a
 * factory opens a bottom sheet whose inputs and visibility flag live at screen level and are
 * handed to AddFactorySheetContent.
 */
package com.brasatia.seller.ui.profile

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
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import androidx.navigation.NavHostController
import com.brasatia.seller.data.SellerAgentProfileResponse
import com.brasatia.seller.data.SellerStore
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.ErrorPane
import com.brasatia.seller.ui.components.FormField
import com.brasatia.seller.ui.components.LoadingPane
import com.brasatia.seller.ui.components.SellerSubScreen

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: ProfileViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val updateState by viewModel.updateState.collectAsStateWithLifecycle()
    // The sheet flag and its two draft inputs are remembered here, outside the sheet, so they
    // outlive each showing of it.
    val showSheet = remember { mutableStateOf(false) }
    val newFactName = remember { mutableStateOf("") }
    val newFactLocation = remember { mutableStateOf("") }

    SellerSubScreen("Profile", navController) { modifier ->
        Box(modifier) {
            when (val state = uiState) {
                is ProfileState.Loading -> LoadingPane(Modifier.fillMaxSize())
                is ProfileState.Error -> ErrorPane(state.message, Modifier.fillMaxSize(), viewModel::loadProfile)
                is ProfileState.Success -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The Save button passes its edited profile straight to saveProfile.
                    item { ProfileForm(state.profile, viewModel::saveProfile) }
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Managed factories (${state.factories.size})", fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            OutlinedButton(onClick = { showSheet.value = true }) { Text("Add managed factory") }
                        }
                    }
                    // LazyColumn keys must be unique, so factories are keyed by their id. Each row
                    // shows verifiedName, or companyName when verifiedName is blank, followed by
                    // the location.
                    items(state.factories, key = SellerStore::id) { store ->
                        Text("${store.verifiedName.ifBlank { store.companyName }} · ${store.location}", style = MaterialTheme.typography.bodyMedium)
                    }
                    item { UpdateCard(updateState, viewModel) }
                    item {
                        OutlinedButton(
                            onClick = {
                                viewModel.logout {
                                    // Navigates only after logout calls back. It pops the whole
                                    // graph inclusively, so Back cannot return to signed-in
                                    // screens.
                                    navController.navigate("login_email") { popUpTo(navController.graph.id) { inclusive = true } }
                                }
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Log out") }
                    }
                }
            }
        }
    }
    // The sheet sits outside SellerSubScreen, and dismissing it only clears the flag.
    if (showSheet.value) {
        ModalBottomSheet(onDismissRequest = { showSheet.value = false }) {
            AddFactorySheetContent(newFactName, newFactLocation, viewModel, showSheet)
        }
    }
}

/**
 * Edits a local copy of the profile. remember(profile) discards unsaved edits whenever a different
 * profile arrives from the view model.
 */
@Composable
private fun ProfileForm(profile: SellerAgentProfileResponse, onSave: (SellerAgentProfileResponse) -> Unit) {
    var form by remember(profile) { mutableStateOf(profile) }
    // Both list fields are edited as one string, joined with ", ", and split again only when Save
    // is tapped.
    var countries by remember(profile) { mutableStateOf(profile.supportedDestinationCountries.joinToString(", ")) }
    var methods by remember(profile) { mutableStateOf(profile.shippingMethods.joinToString(", ")) }
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(profile.email, fontWeight = FontWeight.SemiBold)
            // A null verification status is shown as a dash.
            Text("Verification: ${profile.agentVerificationStatus ?: "—"}", style = MaterialTheme.typography.bodySmall)
            FormField("Full name", form.fullName) { form = form.copy(fullName = it) }
            FormField("Phone", form.phone) { form = form.copy(phone = it) }
            FormField("Contact channel", form.contactChannel) { form = form.copy(contactChannel = it) }
            FormField("Operating region", form.operatingRegion) { form = form.copy(operatingRegion = it) }
            FormField("Bio", form.bio) { form = form.copy(bio = it) }
            FormField("Warehouse city", form.warehouseCity) { form = form.copy(warehouseCity = it) }
            FormField("Warehouse address", form.warehouseAddress) { form = form.copy(warehouseAddress = it) }
            FormField("Destination countries (comma-separated)", countries) { countries = it }
            FormField("Shipping methods (comma-separated)", methods) { methods = it }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Manual tracking", modifier = Modifier.weight(1f))
                Switch(checked = form.manualTrackingEnabled, onCheckedChange = { form = form.copy(manualTrackingEnabled = it) })
            }
            // Builds the saved profile from the edited form, with the two lists taken from the
            // current comma-separated texts.
            Button(
                onClick = { onSave(form.copy(supportedDestinationCountries = countries.split(","), shippingMethods = methods.split(","))) },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Save profile") }
        }
    }
}

/**
 * Maps each update state to its content: a progress bar while checking or downloading, and the
 * offered version with its notes and an install button when one is available.
 */
@Composable
private fun UpdateCard(state: AppUpdateState, viewModel: ProfileViewModel) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("App update", fontWeight = FontWeight.SemiBold)
            when (state) {
                is AppUpdateState.Idle -> Unit
                is AppUpdateState.Checking -> LinearProgressIndicator(Modifier.fillMaxWidth())
                is AppUpdateState.UpToDate -> Text("The app is up to date.")
                is AppUpdateState.Available -> {
                    Text("Version ${state.manifest.latestVersionName} is available.")
                    // Release notes are shown only when they are not blank; the optional message
                    // is shown in the error color.
                    if (state.manifest.releaseNotes.isNotBlank()) Text(state.manifest.releaseNotes, style = MaterialTheme.typography.bodySmall)
                    state.message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // installUpdate receives the same manifest that is displayed.
                    Button(onClick = { viewModel.installUpdate(state.manifest) }) { Text("Install update") }
                }
                is AppUpdateState.Downloading -> {
                    Text("Downloading version ${state.manifest.latestVersionName}...")
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
                is AppUpdateState.ReadyToInstall -> Text("Installer opened for version ${state.manifest.latestVersionName}.")
                is AppUpdateState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
            }
            // "Check for updates" is hidden while a check or download runs and while an update is
            // on offer. Of the states handled above, it therefore shows for Idle, UpToDate,
            // ReadyToInstall and Error.
            if (state !is AppUpdateState.Checking && state !is AppUpdateState.Downloading && state !is AppUpdateState.Available) {
                OutlinedButton(onClick = viewModel::checkForUpdate) { Text("Check for updates") }
            }
        }
    }
}
