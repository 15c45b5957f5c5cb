package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerOrderActionPayload(
    val action: String,
    val carrier: String? = null,
    val trackingNumber: String? = null,
    val warehouseName: String? = null,
    val holdReason: String? = null,
    val note: String? = null
)
