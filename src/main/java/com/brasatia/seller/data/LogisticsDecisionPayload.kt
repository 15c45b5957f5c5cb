/*
 * Serializable body carrying a decision string and an optional note, which defaults to null when
 * omitted.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class LogisticsDecisionPayload(
    val decision: String,
    val note: String? = null
)
