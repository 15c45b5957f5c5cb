/*
 * Serializable payload with a required prompt; the other four fields default to null, so callers
 * may pass only the prompt.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GenerateProductDetailsPayload(
    val prompt: String,
    val category: String? = null,
    @SerialName("reference_url")
    val referenceUrl: String? = null,
    @SerialName("target_market")
    val targetMarket: String? = null,
    @SerialName("moq_override")
    val moqOverride: Int? = null
)
