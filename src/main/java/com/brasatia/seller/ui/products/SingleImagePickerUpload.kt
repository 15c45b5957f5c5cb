/*
 * Uploads one picked image and records it in the product's image list and the seller's file
 * library, reporting problems through shared Compose state. The URL from uploadImageUri feeds
 * uploadedImages, then an asset is saved to the local store and remote lists replace local ones
 * when they load. isUploading is cleared on every exit path.
 */
package com.brasatia.seller.ui.products

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.brasatia.seller.data.SellerFileAsset
import com.brasatia.seller.data.SellerFilesStore

internal suspend fun singleImagePickerUpload(
    uri: Uri,
    activeFilesFolder: String,
    filesStore: SellerFilesStore,
    context: Context,
    viewModel: ProductEditViewModel,
    uploadedImages: MutableState<List<String>>,
    sellerFiles: MutableState<List<SellerFileAsset>>,
    sellerFileFolders: MutableState<List<String>>,
    mediaError: MutableState<String>,
    isUploading: MutableState<Boolean>
) {
    try {
        // A null URL sets an error and returns early; the finally block still clears isUploading.
        val url = uploadImageUri(context, viewModel, uri) ?: run {
            mediaError.value = "Image upload failed."
            return
        }

        // distinct keeps first-seen order, so a repeated URL is dropped; with eight images
        // already, the new URL lands ninth and take(8) cuts it.
        uploadedImages.value = (uploadedImages.value + url).distinct().take(8)

        // Fall back to a local-only asset when the remote save fails or returns nothing
        val asset = runCatching {
            viewModel.saveSellerFile(
                name = "Product image ${System.currentTimeMillis()}",
                url = url,
                kind = "image",
                folder = activeFilesFolder,
                contentType = context.contentResolver.getType(uri)
            )
        }.getOrNull() ?: SellerFileAsset(
            name = "Product image ${System.currentTimeMillis()}",
            url = url,
            kind = "image",
            folder = activeFilesFolder
        )

        sellerFiles.value = filesStore.save(asset)
        // The local store's list stays shown if the remote reload throws.
        sellerFiles.value = runCatching { viewModel.loadSellerFiles() }.getOrDefault(sellerFiles.value)
        sellerFileFolders.value = runCatching { viewModel.loadSellerFileFolders() }
            .getOrDefault(filesStore.loadFolders())
    } catch (error: Exception) {
        mediaError.value = error.message ?: "Unable to add image."
    } finally {
        isUploading.value = false
    }
}
