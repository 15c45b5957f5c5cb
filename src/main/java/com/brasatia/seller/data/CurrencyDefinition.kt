/*
 * Serializable currency record whose precision and rate fall back to 2 and 1.0 when input omits
 * them.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class CurrencyDefinition(
    val code: String,
    val label: String,
    val symbol: String,
    val precision: Int = 2,
    val rate: Double = 1.0
)
