/*
 * Holds one seller product's full detail as an immutable serializable record, combining required
 * pricing, status and revenue fields with optional sourcing, sample and visibility settings.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * The generated serializer needs every property without a default, so input missing a field such
 * as id or revenue fails to decode. Properties with defaults fall back when they are absent, and
 * under default settings they are left out of the output when they hold their default.
 */
@Serializable
data class SellerProductDetail(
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
