/*
 * Carries one order's details as a serializable value: ids, product and buyer fields, quantity and
 * prices, payment, group progress counts, route, shipment tracking and optional consolidation
 * data.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * When decoding, every property without a default must be present, while those with defaults may
 * be omitted and take that default.
 */
@Serializable
data class SellerOrderDetail(
    val id: String,
    val participantId: String,
    val groupId: String,
    val productId: String,
    val productName: String,
    val image: String = "",
    val images: List<String> = emptyList(),
    val buyerName: String,
    val status: String,
    val qty: Int,
    val unitPrice: Double,
    val value: Double,
    val eta: String,
    val paymentStatus: String,
    val paymentMethod: String? = null,
    val groupCurrentQty: Int,
    val groupTargetQty: Int,
    val origin: String,
    val destination: String,
    val shipmentStatus: String,
    val trackingNumber: String? = null,
    val carrier: String? = null,
    val milestones: List<OrderMilestone> = emptyList(),
    val consolidationId: String? = null,
    val consolidationStatus: String? = null,
    val warehouseName: String? = null,
    val outboundCarrier: String? = null,
    val masterTrackingNumber: String? = null
)
