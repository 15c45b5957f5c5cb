/*
 * Serializable seller totals and revenue, with every field defaulting to zero.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * Because of the defaults, decoding still succeeds when fields are absent.
 */
@Serializable
data class SellerOverviewMetrics(
    val totalRevenue: Double = 0.0,
    val activeGroups: Int = 0,
    val pendingShipments: Int = 0,
    val liveListings: Int = 0,
    val totalOrders: Int = 0
)
