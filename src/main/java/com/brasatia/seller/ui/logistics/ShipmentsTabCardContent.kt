/*
 * Renders one shipment as an editable card: a header with name and status, an ETA and quantity
 * summary, text fields for warehouse, carrier, tracking and a hold note, and five action buttons.
 * Field edits go into caller-owned SnapshotStateMaps keyed by shipment.id, so drafts persist
 * across recomposition and stay separate per card. Every button reports through the single
 * onAction callback, passing the shipment plus five string slots in a fixed order: carrier,
 * tracking, status, hold note, warehouse. Slots a button does not use are sent as empty strings.
 * While isSaving is true all buttons are disabled, though the fields stay editable.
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brasatia.seller.data.SellerShipment

/**
 * The four draft maps may hold entries for many shipments, and this card only reads and writes the
 * entry under its own shipment.id.
 */
@Composable
internal fun ColumnScope.ShipmentsTabCardContent(

    shipment: SellerShipment,

    warehouseDrafts: SnapshotStateMap<String, String>,

    carrierDrafts: SnapshotStateMap<String, String>,

    trackingDrafts: SnapshotStateMap<String, String>,

    holdDrafts: SnapshotStateMap<String, String>,

    isSaving: Boolean,

    onAction: (SellerShipment, String, String, String, String, String) -> Unit,

) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(16.dp),
        ) {
        Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
            // The weight(1f) gives the product name all the width left after the status label,
            // cutting it to one line with an ellipsis rather than pushing the status off the card.
            Text(
                    text = shipment.productName,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            Text(text = shipment.status, style = MaterialTheme.typography.labelSmall)
        }
        // For example, currentQty 40 and targetQty 100 render as "ETA <eta> · 40/100 units".
        Text(
                text = "ETA ${shipment.eta} · ${shipment.currentQty}/${shipment.targetQty} units",
                style = MaterialTheme.typography.bodySmall,
            )
        // isNullOrBlank hides this line both for a null id and for a whitespace-only id such as "
        // ".
        if (!shipment.consolidationId.isNullOrBlank()) {
            Text(
                    text = "Consolidation ${shipment.consolidationId}",
                    style = MaterialTheme.typography.bodySmall,
                )
        }
        // Drafts fall back to the shipment's stored values until edited
        val warehouse = warehouseDrafts[shipment.id] ?: "Seller Warehouse"
        // Until the user types, the field shows the literal "Seller Warehouse" rather than a value
        // from the shipment. Each keystroke stores the full text in warehouseDrafts, which
        // recomposes this card.
        OutlinedTextField(
                value = warehouse,
                onValueChange = {
                    warehouseDrafts[shipment.id]=it
                },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text("Destination warehouse")
                },
            )
        // Carrier and tracking start from the shipment's own fields, and a null field shows as
        // empty.
        val carrier = carrierDrafts[shipment.id] ?: shipment.carrier.orEmpty()
        OutlinedTextField(
                value = carrier,
                onValueChange = {
                    carrierDrafts[shipment.id]=it
                },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text("Carrier")
                },
            )
        val tracking = trackingDrafts[shipment.id] ?: shipment.trackingNumber.orEmpty()
        OutlinedTextField(
                value = tracking,
                onValueChange = {
                    trackingDrafts[shipment.id]=it
                },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text("Tracking number")
                },
            )
        Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
            // Save sends only the warehouse draft, in the sixth slot. If the field was never
            // edited, the map has no entry and an empty string is sent, not the displayed default.
            Button(
                    onClick = {
                        onAction(
                            shipment,
                            "",
                            "",
                            "",
                            "",
                            warehouseDrafts[shipment.id].orEmpty(),
                        )
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !isSaving,
                ) {
                Text("Save")
            }
            // Approval sends the carrier and tracking drafts with the status "approved". As with
            // Save, unedited fields send empty strings rather than the shipment values shown
            // above.
            Button(
                    onClick = {
                        onAction(
                            shipment,
                            carrierDrafts[shipment.id].orEmpty(),
                            trackingDrafts[shipment.id].orEmpty(),
                            "approved",
                            "",
                            "",
                        )
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !isSaving,
                ) {
                Text("Approve Shipment")
            }
        }
        // The hold note has no stored fallback, so it starts empty for every shipment.
        val hold = holdDrafts[shipment.id].orEmpty()
        OutlinedTextField(
                value = hold,
                onValueChange = {
                    holdDrafts[shipment.id]=it
                },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text("Add missing docs or extra QC")
                },
            )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
            // Sends the hold note in the fifth slot. The draft is not cleared here, so the text
            // stays in the field after the call.
            OutlinedButton(
                    onClick = {
                        onAction(
                            shipment,
                            "",
                            "",
                            "",
                            holdDrafts[shipment.id].orEmpty(),
                            "",
                        )
                    },
                    enabled = !isSaving,
                ) {
                Text("Request Additional QC / Docs")
            }
            // Release and cancel differ only in the status string, "hold_release" or "cancelled",
            // with every other slot left empty.
            OutlinedButton(
                    onClick = {
                        onAction(
                            shipment,
                            "",
                            "",
                            "hold_release",
                            "",
                            "",
                        )
                    },
                    enabled = !isSaving,
                ) {
                Text("Release Hold")
            }
            TextButton(
                    onClick = {
                        onAction(
                            shipment,
                            "",
                            "",
                            "cancelled",
                            "",
                            "",
                        )
                    },
                    enabled = !isSaving,
                ) {
                Text("Cancel Shipment")
            }
        }
    }
}
