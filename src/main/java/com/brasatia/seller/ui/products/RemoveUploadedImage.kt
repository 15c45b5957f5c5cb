/*
 * Removes an image from the shared uploaded-image list.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState

class RemoveUploadedImage(
    private val uploadedImages: MutableState<List<String>>,
) : (String) -> Unit {
    override fun invoke(image: String) {
        // filterNot drops every equal entry, and an absent image still assigns an unchanged copy.
        uploadedImages.value = uploadedImages.value.filterNot { it == image }
    }
}
