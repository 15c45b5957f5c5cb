/*
 * Serializable body carrying two upload flags, license and video, written under snake_case JSON
 * keys.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubmitSellerKycPayload(
    @SerialName("license_uploaded")
    val licenseUploaded: Boolean,
    @SerialName("video_uploaded")
    val videoUploaded: Boolean
)
