/*
 * Reports an approve decision for one logistics request as a no-argument callback.
 */
package com.brasatia.seller.ui.logistics

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.brasatia.seller.data.LogisticsRequest

internal class ApproveAction(private val onDecision: (String, String, String?) -> Unit, private val request: LogisticsRequest, private val notes: SnapshotStateMap<String, String>) : () -> Unit {
    override fun invoke() {
        // The note is looked up at click time, so it is null when no note exists for this id.
        onDecision(request.id, "APPROVE", notes[request.id])
    }
}
