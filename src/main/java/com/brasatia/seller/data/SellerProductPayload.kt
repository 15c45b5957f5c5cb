/*
 * Describes a seller's product as a kotlinx.serialization class whose camelCase properties map to
 * snake_case JSON keys through @SerialName. Every field is nullable and defaults to null, so a
 * payload can carry only the fields that were set.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from incoming JSON decode to null. Whether null fields are written on encoding
 * depends on the Json instance's encodeDefaults setting.
 */
@Serializable
data class SellerProductPayload(
    val name: String? = null,
    @SerialName("factory_id") val factoryId: String? = null,
    val description: String? = null,
    @SerialName("base_price") val basePrice: Double? = null,
    @SerialName("bulk_price") val bulkPrice: Double? = null,
    val moq: Int? = null,
    val image: String? = null,
    val images: List<String>? = null,
    @SerialName("reel_videos") val reelVideos: List<String>? = null,
    @SerialName("lead_time_days") val leadTimeDays: Int? = null,
    val incoterm: String? = null,
    @SerialName("payment_terms") val paymentTerms: String? = null,
    @SerialName("sample_available") val sampleAvailable: Boolean? = null,
    @SerialName("sample_price_usd") val samplePriceUsd: Double? = null,
    val customization: String? = null,
    @SerialName("supplier_sku") val supplierSku: String? = null,
    @SerialName("packaging_notes") val packagingNotes: String? = null,
    @SerialName("dispatch_sla_days") val dispatchSlaDays: Int? = null,
    @SerialName("internal_notes") val internalNotes: String? = null,
)
