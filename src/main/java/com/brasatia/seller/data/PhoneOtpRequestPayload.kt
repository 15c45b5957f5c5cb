package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * Phone is required; role may be left out entirely.
 */
@Serializable
data class PhoneOtpRequestPayload(
    val phone: String,
    // Optional. Omitted when null unless defaults are encoded.
    val role: String? = null,
)
