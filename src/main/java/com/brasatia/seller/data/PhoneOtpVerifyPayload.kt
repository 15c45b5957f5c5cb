/*
 * Serializable phone-and-code pair, with role left null unless supplied.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class PhoneOtpVerifyPayload(
    val phone: String,
    val code: String,
    val role: String? = null,
)
