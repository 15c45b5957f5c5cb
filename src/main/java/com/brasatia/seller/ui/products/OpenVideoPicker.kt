/*
 * Acts as a no-argument callback that opens the bound activity-result picker.
 */
package com.brasatia.seller.ui.products

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

class OpenVideoPicker(
    private val videoPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        videoPickerLauncher.launch("video/*")
    }
}
