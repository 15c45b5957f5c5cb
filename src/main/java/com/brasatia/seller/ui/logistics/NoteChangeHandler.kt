/*
 * Stores edited note text per request id, in the same kind of map the approve and reject actions
 * read from.
 */
package com.brasatia.seller.ui.logistics

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.brasatia.seller.data.LogisticsRequest

internal class NoteChangeHandler(private val notes: SnapshotStateMap<String, String>, private val request: LogisticsRequest) : (String) -> Unit {
    override fun invoke(note: String) {
        // Each edit replaces the previous note, and an empty string is still stored.
        notes[request.id] = note
    }
}
