/*
 * Holds one logistics request as a kotlinx.serialization data class, with a free-form JSON payload
 * and a timeline list alongside its ids, action and status.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only id, userId, orderId, action and status lack defaults, so input missing any other key still
 * decodes, to empty strings, empty lists, an empty payload or null.
 */
@Serializable
data class LogisticsRequest(
    val id: String,
    val userId: String,
    val orderId: String,
    val orderIds: List<String> = emptyList(),
    val groupId: String = "",
    val productId: String = "",
    val sellerId: String = "",
    val action: String,
    val payload: JsonObject = JsonObject(emptyMap()),
    val status: String,
    val note: String? = null,
    val decisionNote: String? = null,
    val reviewerRole: String? = null,
    val reviewerId: String? = null,
    val consolidationId: String? = null,
    val timeline: List<LogisticsTimelineItem> = emptyList(),
    val createdAt: String = "",
    val updatedAt: String = "",
)
