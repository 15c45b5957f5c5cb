/*
 * Groups a seller's store summary, metrics, recent orders, live groups and alerts into one
 * serializable overview snapshot.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates omitted keys.
 */
@Serializable
data class SellerOverview(
    val seller: SellerStoreSummary = SellerStoreSummary(),
    val metrics: SellerOverviewMetrics = SellerOverviewMetrics(),
    val recentOrders: List<SellerOrderSummary> = emptyList(),
    val liveGroups: List<SellerGroupSummary> = emptyList(),
    val alerts: List<SellerOverviewAlert> = emptyList()
)
