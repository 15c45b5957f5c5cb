package com.brasatia.seller.ui.products

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the picked content and uploads it; null when it cannot be read or the upload fails. */
private suspend fun uploadUri(context: Context, viewModel: ProductEditViewModel, uri: Uri, kind: String, fallbackType: String, name: String): String? {
    val contentType = context.contentResolver.getType(uri) ?: fallbackType
    val bytes = withContext(Dispatchers.IO) {
        runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    } ?: return null
    val extension = contentType.substringAfter('/').substringBefore(';').ifBlank { "bin" }
    return viewModel.uploadMedia(kind, "$name.$extension", contentType, bytes)
}

/** The index keeps the names of images picked together apart. */
internal suspend fun uploadImageUri(context: Context, viewModel: ProductEditViewModel, uri: Uri, index: Int = 0): String? =
    uploadUri(context, viewModel, uri, "image", "image/jpeg", "product_image_${System.currentTimeMillis()}_$index")

internal suspend fun uploadVideoUri(context: Context, viewModel: ProductEditViewModel, uri: Uri): String? =
    uploadUri(context, viewModel, uri, "video", "video/mp4", "product_video_${System.currentTimeMillis()}")
