/*
 * Renders one logistics request as a card: a header with its action and status, an optional
 * seller-assigned label, the order and buyer ids, and any non-blank note or decision note. While
 * the status is neither APPROVED nor REJECTED, it adds a note field and approve/reject buttons
 * that report the request id, chosen status and note text through onDecision.
 */
package com.brasatia.seller.ui.logistics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brasatia.seller.data.LogisticsRequest

/**
 * The caller owns notes, keyed by request id, so writes here trigger recomposition; isSaving
 * disables both decision buttons.
 */
@Composable
internal fun ColumnScope.LogisticsRequestCard(
    sellerAssigned: Boolean,
    request: LogisticsRequest,
    notes: SnapshotStateMap<String, String>,
    isSaving: Boolean,
    onDecision: (String, String, String) -> Unit,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Underscores become spaces for display, so an action "A_B" shows as "A B".
            Text(request.action.replace("_", " "), fontWeight = FontWeight.Bold)
            Text(request.status, style = MaterialTheme.typography.labelSmall)
        }
        if (sellerAssigned) {
            Text("Seller assigned", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
        }
        Text("Order ${request.orderId} · Buyer ${request.userId}", style = MaterialTheme.typography.bodySmall)
        // Null and whitespace-only notes are both skipped, so no empty text line appears.
        request.note?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        request.decisionNote?.takeIf { it.isNotBlank() }?.let { Text("Decision: $it", style = MaterialTheme.typography.bodySmall) }

        // Decision controls are only offered while the request is still open
        if (request.status !in setOf("APPROVED", "REJECTED")) {
            OutlinedTextField(
                value = notes[request.id].orEmpty(),
                onValueChange = { notes[request.id] = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Note") },
                minLines = 2,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The note is read when the button is clicked, so the latest typed text is sent,
                // or an empty string if nothing was typed.
                Button(onClick = { onDecision(request.id, "APPROVED", notes[request.id].orEmpty()) }, enabled = !isSaving) { Text("Approve") }
                OutlinedButton(onClick = { onDecision(request.id, "REJECTED", notes[request.id].orEmpty()) }, enabled = !isSaving) { Text("Reject") }
            }
        }
    }
}
