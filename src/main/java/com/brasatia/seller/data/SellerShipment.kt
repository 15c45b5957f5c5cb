/*
 * Holds one seller shipment as an immutable, serializable value with order links, carrier
 * tracking, quantity counts, consolidation fields and audit timeline events.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * When decoding, id, groupId, productName, destination, status and eta must be present; any
 * property with a default may be absent and takes that default.
 */
@Serializable
data class SellerShipment(
    val id: String,
    val groupId: String,
    val orderIds: List<String> = emptyList(),
    val productName: String,
    val destination: String,
    val status: String,
    val eta: String,
    val carrier: String? = null,
    val trackingNumber: String? = null,
    val currentQty: Int = 0,
    val targetQty: Int = 0,
    val consolidationId: String? = null,
    val consolidationStatus: String? = null,
    val isConsolidated: Boolean = false,
    val orderCount: Int = 0,
    val timelineEvents: List<LogisticsAuditEvent> = emptyList()
)
