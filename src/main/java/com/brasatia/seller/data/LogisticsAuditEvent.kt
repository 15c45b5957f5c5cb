/*
 * Records one order's status change, with who made it, an optional note and the time.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts missing keys, and newStatus and timestamp are
 * never null.
 */
@Serializable
data class LogisticsAuditEvent(
    val requestId: String? = null,
    val orderId: String? = null,
    val actorId: String? = null,
    val actorRole: String? = null,
    val previousStatus: String? = null,
    val newStatus: String = "",
    val note: String? = null,
    val timestamp: String = ""
)
