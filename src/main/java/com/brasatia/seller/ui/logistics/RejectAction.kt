/*
 * Reports a reject decision for one logistics request as a no-argument callback.
 */
package com.brasatia.seller.ui.logistics

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.brasatia.seller.data.LogisticsRequest

internal class RejectAction(private val onDecision: (String, String, String?) -> Unit, private val request: LogisticsRequest, private val notes: SnapshotStateMap<String, String>) : () -> Unit {
    override fun invoke() {
        // The arguments match ApproveAction's order: id, then the decision string, then the note
        // or null.
        onDecision(request.id, "REJECT", notes[request.id])
    }
}
