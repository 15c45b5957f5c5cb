/*
 * Form state for KYC uploads: URLs once set, per-file upload flags, the last error and the submit
 * result.
 */
package com.brasatia.seller.ui.profile

data class KycUploadState(
        val licenseUrl: String? = null,
        val videoUrl: String? = null,
        val isUploadingLicense: Boolean = false,
        val isUploadingVideo: Boolean = false,
        val uploadError: String? = null,
        val submitSuccess: Boolean = false
)
