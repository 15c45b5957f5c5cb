/*
 * Loads the seller's KYC record, shows its status, and lets the seller upload a licence file and a
 * video before submitting for review. Two view-model flows drive the screen. uiState chooses
 * between loading, error and content. uploadState tracks each upload's progress, the URLs it
 * produced, any upload error, and whether submission succeeded. A picked file goes from the system
 * picker through pick, which reads it into memory and resolves its name and type, and then to the
 * view model's upload call. The submit button waits until both uploads have returned a URL.
 */
package com.brasatia.seller.ui.profile

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.ErrorPane
import com.brasatia.seller.ui.components.LoadingPane
import com.brasatia.seller.ui.components.SellerSubScreen

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KycScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: KycViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val upload by viewModel.uploadState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Each picked file is read whole and handed to the view model with its name and type.
    fun pick(uri: Uri?, fallbackType: String, send: (ByteArray, String, String) -> Unit) {
        // A cancelled picker delivers a null URI, so nothing is sent.
        if (uri == null) return
        // The whole file is held in one byte array. If the resolver cannot open a stream, the pick
        // is dropped without any message.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        // The resolver's reported MIME type is preferred; the fallback is used only when it
        // reports none.
        send(bytes, displayName(context, uri), context.contentResolver.getType(uri) ?: fallbackType)
    }
    val licensePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        pick(uri, "application/pdf", viewModel::uploadLicense)
    }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        pick(uri, "video/mp4", viewModel::uploadVideo)
    }

    SellerSubScreen("KYC", navController) { modifier ->
        Box(modifier) {
            // The Error branch's retry calls loadKyc again.
            when (val state = uiState) {
                is KycState.Loading -> LoadingPane(Modifier.fillMaxSize())
                is KycState.Error -> ErrorPane(state.message, Modifier.fillMaxSize(), viewModel::loadKyc)
                is KycState.Success -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("Status: ${state.kyc.status}", fontWeight = FontWeight.SemiBold)
                            Text("Review: ${state.kyc.reviewSla}", style = MaterialTheme.typography.bodySmall)
                            Text("Escrow access: ${state.kyc.escrowAccess}", style = MaterialTheme.typography.bodySmall)
                            // Either flag shows the note: the loaded record's submitted field, or
                            // the upload state's submitSuccess.
                            if (state.kyc.submitted || upload.submitSuccess) Text("KYC submitted for review.", color = MaterialTheme.colorScheme.primary)
                        }
                    }
                    Text(if (upload.licenseUrl != null) "Licence: uploaded" else "Licence: missing")
                    // The button is disabled while its own upload runs, so a second licence upload
                    // cannot start until the first one finishes. The video button below works the
                    // same way.
                    OutlinedButton(onClick = { licensePicker.launch("*/*") }, enabled = !upload.isUploadingLicense, modifier = Modifier.fillMaxWidth()) {
                        Text(if (upload.isUploadingLicense) "Uploading licence..." else "Upload licence")
                    }
                    Text(if (upload.videoUrl != null) "Video: uploaded" else "Video: missing")
                    OutlinedButton(onClick = { videoPicker.launch("video/*") }, enabled = !upload.isUploadingVideo, modifier = Modifier.fillMaxWidth()) {
                        Text(if (upload.isUploadingVideo) "Uploading video..." else "Upload video")
                    }
                    upload.uploadError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Stays disabled until both the licence and the video have a URL; the upload
                    // order does not matter.
                    Button(
                        onClick = viewModel::submitKyc,
                        enabled = upload.licenseUrl != null && upload.videoUrl != null,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Submit KYC") }
                }
            }
        }
    }
}

/**
 * Queries the DISPLAY_NAME column and uses the first row. If the query throws, returns no cursor,
 * has no rows, or gives a null name, it falls back to the URI's last path segment, then to
 * "upload". For example, a URI ending in "/video/42" with no display name yields "42".
 */
private fun displayName(context: Context, uri: Uri): String =
    runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: "upload"
