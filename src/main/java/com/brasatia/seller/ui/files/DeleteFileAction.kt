/*
 * Deletes one seller file as a zero-argument callback: a launched coroutine tries the remote
 * delete, ignores any failure, then replaces the observed file list with what the local store
 * returns after the removal.
 */
package com.brasatia.seller.ui.files

import androidx.compose.runtime.MutableState
import com.brasatia.seller.data.SellerFileAsset
import com.brasatia.seller.data.SellerFilesStore
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteFileAction(
    private val coroutineScope: CoroutineScope,
    private val sellerId: String?,
    private val store: SellerFilesStore,
    private val file: SellerFileAsset,
    private val repository: SellerRepository,
    private val filesState: MutableState<List<SellerFileAsset>>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            runCatching {
                // With no seller id, only the local store is changed.
                if (sellerId != null) {
                    repository.deleteSellerFile(sellerId, file.id)
                }
            }
            // The local copy is removed even when the remote delete fails.
            filesState.value = store.remove(file.id)
        }
    }
}
