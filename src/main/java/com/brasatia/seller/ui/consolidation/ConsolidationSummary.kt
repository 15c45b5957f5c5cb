/*
 * Four headline consolidation figures, defaulting to zero counts and an "N/A" departure.
 */
package com.brasatia.seller.ui.consolidation

data class ConsolidationSummary(
    val openConsolidations: Int = 0,
    val readyToShip: Int = 0,
    val avgFillRate: Int = 0,
    val nextDeparture: String = "N/A"
)
