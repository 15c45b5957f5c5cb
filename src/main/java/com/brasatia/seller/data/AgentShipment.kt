/*
 * Holds one shipment record that links a buyer, an agent and their orders, with optional
 * forwarding details and a timeline of audit events.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be missing from the input, but id, buyerId, agentId and
 * status are required.
 */
@Serializable
data class AgentShipment(
    val id: String,
    val buyerId: String,
    val agentId: String,
    val orderIds: List<String> = emptyList(),
    val consolidationId: String? = null,
    val warehouseAddress: String? = null,
    val status: String,
    val outboundCarrier: String? = null,
    val manualTrackingNumber: String? = null,
    val destinationCountry: String? = null,
    val estimatedDelivery: String? = null,
    val timelineEvents: List<LogisticsAuditEvent> = emptyList()
)
