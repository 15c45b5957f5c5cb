/*
 * Serializable response that pairs a message string with the SellerStore it concerns.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateSellerAccountStoreResponse(
    val message: String,
    val store: SellerStore
)
