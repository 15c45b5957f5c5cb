/*
 * Exposes moveUploadedImage as a two-index callback bound to the shared uploaded-image list state.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState

class MoveUploadedImageAction(
    private val uploadedImages: MutableState<List<String>>,
) : (Int, Int) -> Unit {
    override fun invoke(fromIndex: Int, toIndex: Int) {
        moveUploadedImage(uploadedImages, fromIndex, toIndex)
    }
}
