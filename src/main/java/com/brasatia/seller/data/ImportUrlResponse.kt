/*
 * Models the JSON reply for a product imported from a URL: its text, prices, minimum order
 * quantity, media, specs and optional supplier and source details, decoded with
 * kotlinx.serialization.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a reply that lacks any key still decodes, for example to moq 1
 * and currency "USD"; SerialName maps snake_case keys such as "base_price" to basePrice.
 */
@Serializable
data class ImportUrlResponse(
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
    @SerialName("source_url") val sourceUrl: String? = null,
    @SerialName("source_platform") val sourcePlatform: String? = null,
)
