/*
 * Holds product details decoded through kotlinx.serialization: prices, minimum order quantity,
 * media links, a free-form spec map, and optional supplier and trade terms.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that omits any key still decodes: text becomes empty,
 * prices zero, moq 1, currency USD, and supplier and trade fields null. SerialName maps the
 * snake_case keys.
 */
@Serializable
data class GeneratedProductDetailsResponse(
    val name: String = "",
    val description: String = "",
    @SerialName("base_price") val basePrice: Double = 0.0,
    @SerialName("bulk_price") val bulkPrice: Double = 0.0,
    val moq: Int = 1,
    val currency: String = "USD",
    val images: List<String> = emptyList(),
    @SerialName("reel_videos") val reelVideos: List<String> = emptyList(),
    val specs: Map<String, String> = emptyMap(),
    @SerialName("supplier_name") val supplierName: String? = null,
    @SerialName("supplier_location") val supplierLocation: String? = null,
    @SerialName("reference_url") val referenceUrl: String? = null,
    @SerialName("target_market") val targetMarket: String? = null,
    val incoterm: String? = null,
    @SerialName("payment_terms") val paymentTerms: String? = null,
    @SerialName("lead_time_days") val leadTimeDays: Int? = null,
    @SerialName("dispatch_sla_days") val dispatchSlaDays: Int? = null,
    val customization: String? = null,
    @SerialName("packaging_notes") val packagingNotes: String? = null
)
