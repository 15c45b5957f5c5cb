/*
 * Holds one seller product's listing, pricing, sales and trade terms as a serializable record.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * The generated serializer lets any property with a default be absent on decode: a payload without
 * images or sampleAvailable yields an empty list and false. Properties without defaults, such as
 * id, moq or revenue, must be present, or decoding fails.
 */
@Serializable
data class SellerProductSummary(
    val id: String,
    val name: String,
    val image: String,
    val images: List<String> = emptyList(),
    val status: String,
    val moq: Int,
    val groupPrice: Double,
    val soloPrice: Double,
    val activeGroups: Int,
    val revenue: Double,
    val description: String,
    val reelVideos: List<String> = emptyList(),
    val reelCount: Int = 0,
    val leadTimeDays: Int? = null,
    val incoterm: String? = null,
    val paymentTerms: String? = null,
    val sampleAvailable: Boolean = false,
    val samplePriceUsd: Double? = null,
    val customization: String? = null,
    val supplierSku: String? = null,
    val packagingNotes: String? = null,
    val dispatchSlaDays: Int? = null,
    val internalNotes: String? = null,
    val verificationStatus: String? = null,
    val overrideEnabled: Boolean? = null,
    val isVisible: Boolean? = null,
)
