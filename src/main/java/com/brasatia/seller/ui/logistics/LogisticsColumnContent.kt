/*
 * Renders a logistics assignment form whose six text fields read and write caller-owned
 * MutableState strings, so the typed values live with the caller and survive recomposition of this
 * content. The caller builds an instance with the current saving flag, selected order and
 * callback, then invokes it as a composable inside a card's column scope. Clicking the button
 * hands the selected order and the six current strings to onCreate, in a fixed order: action,
 * warehouse, destination, carrier, tracking, note.
 */
package com.brasatia.seller.ui.logistics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brasatia.seller.data.SellerOrderSummary

/**
 * Card content of the start-logistics tab: the assignment form for the selected order
 * and the button that hands the entered values to [onCreate].
 */
class LogisticsColumnContent(
    val isSaving: Boolean,
    val selectedOrder: SellerOrderSummary?,
    val actionState: MutableState<String>,
    val warehouseState: MutableState<String>,
    val destinationState: MutableState<String>,
    val carrierState: MutableState<String>,
    val trackingState: MutableState<String>,
    val noteState: MutableState<String>,
    val onCreate: (SellerOrderSummary, String, String, String, String, String, String) -> Unit,
) {
    // The card's column scope is accepted but not used; the form lays out in its own column.
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(
        cardScope: ColumnScope,
    ) {
        // The inner column adds 16dp padding and puts 10dp of space between each child.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = "Assign logistics to buyer",
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "Use your warehouse/profile as the consolidation point.",
                style = MaterialTheme.typography.bodySmall,
            )
            // Each field writes every edit straight back to its state, with no trimming or
            // validation, so blank fields reach onCreate as empty strings.
            OutlinedTextField(
                value = actionState.value,
                onValueChange = { actionState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Action") },
                supportingText = { Text("What should happen with this order") },
            )
            OutlinedTextField(
                value = warehouseState.value,
                onValueChange = { warehouseState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Warehouse") },
            )
            OutlinedTextField(
                value = destinationState.value,
                onValueChange = { destinationState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Destination") },
            )
            OutlinedTextField(
                value = carrierState.value,
                onValueChange = { carrierState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Carrier") },
            )
            OutlinedTextField(
                value = trackingState.value,
                onValueChange = { trackingState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Tracking number") },
            )
            // With minLines = 2 the note field is at least two lines tall even when empty.
            OutlinedTextField(
                value = noteState.value,
                onValueChange = { noteState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Note") },
                minLines = 2,
            )
            // The button is enabled only when no save is running and an order is selected; for
            // example, isSaving = true disables it even with an order present.
            Button(
                onClick = {
                    selectedOrder?.let {
                        // The six strings are positional and all of type String, so swapping two
                        // of them still compiles. The values are read when the click happens, not
                        // when the form is composed.
                        onCreate(
                            it,
                            actionState.value,
                            warehouseState.value,
                            destinationState.value,
                            carrierState.value,
                            trackingState.value,
                            noteState.value,
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSaving && selectedOrder != null,
            ) {
                // The label stays the same while saving; only the enabled state changes.
                Text("Create logistics")
            }
        }
    }
}
