/*
 * Serializable seller session; only sellerId may be missing or null.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerSession(
    val role: String,
    val userId: String,
    val sellerId: String? = null,
    val token: String,
)
