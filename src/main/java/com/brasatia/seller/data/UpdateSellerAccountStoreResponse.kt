/*
 * A kotlinx.serialization reply with a message and a SellerStore; decoding fails if either key is
 * missing.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateSellerAccountStoreResponse(
    val message: String,
    val store: SellerStore
)
