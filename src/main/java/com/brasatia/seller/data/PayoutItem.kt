package com.brasatia.seller.data

import kotlinx.serialization.Serializable

// ── Payouts ───────────────────────────────────────────────────────────────────

@Serializable
data class PayoutItem(
    val id: String,
    val amount: Double,
    val status: String,
    val date: String,
    val order: String
)
