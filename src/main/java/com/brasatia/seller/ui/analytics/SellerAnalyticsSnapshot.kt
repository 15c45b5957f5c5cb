/*
 * Bundles the seller overview, product summaries and order summaries fetched together for one
 * Success state.
 */
package com.brasatia.seller.ui.analytics

import com.brasatia.seller.data.SellerOrderSummary
import com.brasatia.seller.data.SellerOverview
import com.brasatia.seller.data.SellerProductSummary

data class SellerAnalyticsSnapshot(
  val overview: SellerOverview,
  val products: List<SellerProductSummary>,
  val orders: List<SellerOrderSummary>
)
