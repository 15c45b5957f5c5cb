/*
 * Holds a manual logistics update that kotlinx.serialization maps to snake_case keys through
 * SerialName. Only action must be given. Every other field defaults to null or an empty list, so
 * callers fill in just the fields a given action uses.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentManualLogisticsUpdatePayload(
    val action: String,
    @SerialName("order_id") val orderId: String? = null,
    @SerialName("related_order_ids") val relatedOrderIds: List<String> = emptyList(),
    @SerialName("consolidation_id") val consolidationId: String? = null,
    @SerialName("destination_country") val destinationCountry: String? = null,
    val carrier: String? = null,
    val method: String? = null,
    @SerialName("manual_tracking_number") val manualTrackingNumber: String? = null,
    @SerialName("timeline_note") val timelineNote: String? = null,
    @SerialName("target_status") val targetStatus: String? = null,
)
