/*
 * Serializable pair of a message and an id, both required when decoding.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class DeleteSellerAccountStoreResponse(
    val message: String,
    val id: String
)
