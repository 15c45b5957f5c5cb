/*
 * Uploads a picked video, adds its URL to the product's newline-separated reel list and records it
 * as a seller file. Results go back through the caller's Compose state holders: reel text, file
 * and folder lists, an error message and the upload flag. When remote saves or reloads fail, it
 * falls back to the local files store.
 */
package com.brasatia.seller.ui.products

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.brasatia.seller.data.SellerFileAsset
import com.brasatia.seller.data.SellerFilesStore

internal suspend fun pickProductVideo(
    uri: Uri,
    activeFilesFolder: String,
    filesStore: SellerFilesStore,
    context: Context,
    viewModel: ProductEditViewModel,
    reelVideosText: MutableState<String>,
    sellerFiles: MutableState<List<SellerFileAsset>>,
    sellerFileFolders: MutableState<List<String>>,
    mediaError: MutableState<String>,
    isUploading: MutableState<Boolean>
) {
        try {
            val uploadedUrl = uploadVideoUri(context, viewModel, uri)
            if (uploadedUrl == null) {
                mediaError.value = "Video upload failed."
                return
            }
            val current = parseReelVideos(reelVideosText.value)
            // Duplicates are removed before capping at five, so if five distinct URLs are already
            // listed, the new upload is dropped.
            reelVideosText.value = (current + uploadedUrl)
                .distinct()
                .take(5)
                .joinToString(separator = "\n")
            // Fall back to a local record when the remote save fails or returns nothing
            val saved = runCatching {
                viewModel.saveSellerFile(
                    name = "Product video ${System.currentTimeMillis()}",
                    url = uploadedUrl,
                    kind = "video",
                    folder = activeFilesFolder,
                    contentType = context.contentResolver.getType(uri)
                )
            }.getOrNull() ?: SellerFileAsset(
                name = "Product video ${System.currentTimeMillis()}",
                url = uploadedUrl,
                kind = "video",
                folder = activeFilesFolder
            )
            sellerFiles.value = filesStore.save(saved)
            // A successful remote reload replaces the locally saved list; if it fails, the local
            // store's list stays.
            sellerFiles.value = runCatching { viewModel.loadSellerFiles() }.getOrDefault(sellerFiles.value)
            sellerFileFolders.value = runCatching { viewModel.loadSellerFileFolders() }.getOrDefault(filesStore.loadFolders())
        } catch (error: Exception) {
            mediaError.value = error.message ?: "Unable to add video."
        } finally {
            // Cleared on every exit, including the early return after a failed upload.
            isUploading.value = false
        }
}
