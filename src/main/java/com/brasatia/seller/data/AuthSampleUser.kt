/*
 * Describes one sample sign-in account, read and written through kotlinx.serialization.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * Phone, sellerId and sellerIds have defaults, so they may be absent from input.
 */
@Serializable
data class AuthSampleUser(
    val id: String,
    val email: String,
    val phone: String? = null,
    val fullName: String,
    val password: String,
    val role: String,
    val sellerId: String? = null,
    val sellerIds: List<String> = emptyList(),
)
