/*
 * Serializable holder of a message and masked phone; otpHint decodes as null when absent.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class PhoneOtpRequestResponse(
    val message: String,
    val maskedPhone: String,
    val otpHint: String? = null,
)
