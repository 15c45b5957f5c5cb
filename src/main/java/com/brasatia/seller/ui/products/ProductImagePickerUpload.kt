/*
 * Uploads picked image URIs and records each resulting URL as both a product image and a seller
 * file asset. New URLs go into the shared image list, capped at eight. Each is then saved through
 * the view model, or built locally if that fails, and cached in the files store. The file and
 * folder lists are then refreshed. Any error lands in mediaError, and isUploading is cleared at
 * the end.
 */
package com.brasatia.seller.ui.products

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.brasatia.seller.data.SellerFileAsset
import com.brasatia.seller.data.SellerFilesStore

internal class ProductImagePickerUpload(
    private val uris: List<Uri>,
    private val uploadedImages: MutableState<List<String>>,
    private val activeFilesFolder: String,
    private val filesStore: SellerFilesStore,
    private val context: Context,
    private val viewModel: ProductEditViewModel,
    private val sellerFiles: MutableState<List<SellerFileAsset>>,
    private val sellerFileFolders: MutableState<List<String>>,
    private val mediaError: MutableState<String>,
    private val isUploading: MutableState<Boolean>,
) {
    suspend fun upload() {
        try {
            // With 6 images attached this gives 2, and with 9 it is clamped to 0 so take() gets no
            // negative count.
            val remaining = (8 - uploadedImages.value.size).coerceAtLeast(0)
            uris.take(remaining).forEachIndexed { index, uri ->
                val imageUrl = uploadImageUri(context, viewModel, uri, index) ?: return@forEachIndexed
                if (imageUrl !in uploadedImages.value) {
                    // distinct() and take(8) keep the list unique and never longer than eight.
                    uploadedImages.value = (uploadedImages.value + imageUrl).distinct().take(8)
                    // If the remote save throws or returns null, a local asset with the same URL
                    // and folder is used instead.
                    val saved = runCatching {
                        viewModel.saveSellerFile(
                            name = "Product image ${System.currentTimeMillis()}",
                            url = imageUrl,
                            kind = "image",
                            folder = activeFilesFolder,
                            contentType = context.contentResolver.getType(uri),
                        )
                    }.getOrNull() ?: SellerFileAsset(
                        name = "Product image ${System.currentTimeMillis()}",
                        url = imageUrl,
                        kind = "image",
                        folder = activeFilesFolder,
                    )
                    sellerFiles.value = filesStore.save(saved)
                    // The remote list replaces the locally saved one only when loading succeeds.
                    sellerFiles.value = runCatching { viewModel.loadSellerFiles() }.getOrDefault(sellerFiles.value)
                    sellerFileFolders.value = runCatching { viewModel.loadSellerFileFolders() }.getOrDefault(filesStore.loadFolders())
                }
            }
            // With 6 attached and 5 picked, remaining is 2, so three are dropped and this message
            // is shown.
            if (remaining == 0 || uris.size > remaining) {
                mediaError.value = "Only 8 images can be attached."
            }
        } catch (error: Exception) {
            mediaError.value = error.message ?: "Unable to add images."
        } finally {
            // Runs after success and failure alike.
            isUploading.value = false
        }
    }
}
