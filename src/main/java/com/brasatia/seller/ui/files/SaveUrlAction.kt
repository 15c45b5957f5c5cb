/*
 * Validates a typed URL and saves it as a seller file, then refreshes the observed file and folder
 * lists and clears the form. The URL check and folder choice run synchronously. Saving runs in a
 * launched coroutine: it goes remote first when a seller id exists, and otherwise builds the asset
 * locally. The local store is updated in both cases, and the result shows in the message state.
 */
package com.brasatia.seller.ui.files

import androidx.compose.runtime.MutableState
import com.brasatia.seller.data.SellerFileAsset
import com.brasatia.seller.data.SellerFilesStore
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveUrlAction(
    private val coroutineScope: CoroutineScope,
    private val urlState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val activeFolderState: MutableState<String>,
    private val sellerId: String?,
    private val repository: SellerRepository,
    private val store: SellerFilesStore,
    private val nameState: MutableState<String>,
    private val kindState: MutableState<String>,
    private val filesState: MutableState<List<SellerFileAsset>>,
    private val foldersState: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        val url = urlState.value.trim()
        // Only web URLs or paths starting with a slash pass; on rejection the input fields are
        // left as typed.
        if (
            !url.startsWith("http://") &&
            !url.startsWith("https://") &&
            !url.startsWith("/")
        ) {
            messageState.value = "Use a valid http, https, or app media URL."
            return
        }

        // Saves made while "All" is selected land in "Unsorted".
        val targetFolder = if (activeFolderState.value == "All") {
            "Unsorted"
        } else {
            activeFolderState.value
        }
        coroutineScope.launch {
            try {
                // A blank name falls back to the last path segment, so "/media/b.png" gives
                // "b.png", while a URL ending in a slash gives an empty name.
                val displayName = nameState.value.trim().ifBlank { url.substringAfterLast("/") }
                val kind = kindState.value
                val saved = if (sellerId != null) {
                    repository.saveSellerFile(
                        sellerId = sellerId,
                        name = displayName,
                        url = url,
                        kind = kind,
                        folder = targetFolder
                    )
                } else {
                    SellerFileAsset(
                        name = displayName,
                        url = url,
                        kind = kind,
                        folder = targetFolder
                    )
                }
                filesState.value = store.save(saved)
                if (sellerId != null) {
                    // The remote list then overwrites the store's list, so with a seller id the
                    // server's list is what shows.
                    filesState.value = repository.listSellerFiles(sellerId)
                }
                foldersState.value = store.loadFolders()
                nameState.value = ""
                urlState.value = ""
                messageState.value = "Saved to Files."
            } catch (e: Exception) {
                messageState.value = e.message ?: "Unable to save URL."
            }
        }
    }
}
