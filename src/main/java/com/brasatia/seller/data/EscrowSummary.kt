/*
 * Serializable escrow totals by stage; any absent amount decodes as 0.0.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class EscrowSummary(
    val locked: Double = 0.0,
    val pendingRelease: Double = 0.0,
    val released: Double = 0.0
)
