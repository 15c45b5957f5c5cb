/*
 * Adds an image to the shared uploaded-image list when it is not already there.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState

class AddUploadedImage(
    private val uploadedImages: MutableState<List<String>>,
) : (String) -> Unit {
    override fun invoke(image: String) {
        if (!uploadedImages.value.contains(image)) {
            // distinct and take(8) cap the list at eight, so a ninth image is dropped.
            uploadedImages.value = (uploadedImages.value + image).distinct().take(8)
        }
    }
}
