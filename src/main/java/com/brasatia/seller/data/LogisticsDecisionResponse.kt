/*
 * Serializable reply pairing a message string with a LogisticsRequest; neither field has a
 * default, so both are required.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class LogisticsDecisionResponse(
    val message: String,
    val request: LogisticsRequest
)
