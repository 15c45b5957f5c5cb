/*
 * Moves one seller file into a given folder as a zero-argument callback: a launched coroutine
 * tries the remote move, ignores any error, then sets the observed file list to the local store's
 * result of the move.
 */
package com.brasatia.seller.ui.files

import androidx.compose.runtime.MutableState
import com.brasatia.seller.data.SellerFileAsset
import com.brasatia.seller.data.SellerFilesStore
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MoveFileAction(
    private val coroutineScope: CoroutineScope,
    private val sellerId: String?,
    private val store: SellerFilesStore,
    private val file: SellerFileAsset,
    private val folder: String,
    private val repository: SellerRepository,
    private val filesState: MutableState<List<SellerFileAsset>>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            runCatching {
                // A null seller id skips the remote call, so the move is local only.
                if (sellerId != null) {
                    repository.moveSellerFile(sellerId, file.id, folder)
                }
            }
            // The local copy is moved even when the remote move fails.
            filesState.value = store.moveToFolder(file.id, folder)
        }
    }
}
