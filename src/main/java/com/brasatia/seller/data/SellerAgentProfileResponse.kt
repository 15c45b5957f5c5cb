/*
 * Holds a seller agent's profile as decoded from serialized data, with kotlinx.serialization
 * filling in each property's default whenever its key is absent from the input.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * Only agentVerificationStatus and createdAt are nullable, so they alone accept an explicit null
 * value.
 */
@Serializable
data class SellerAgentProfileResponse(
    val fullName: String = "",
    val email: String = "",
    val phone: String = "",
    val contactChannel: String = "",
    val operatingRegion: String = "",
    val bio: String = "",
    val warehouseCity: String = "",
    val warehouseAddress: String = "",
    val supportedDestinationCountries: List<String> = emptyList(),
    val shippingMethods: List<String> = emptyList(),
    val manualTrackingEnabled: Boolean = true,
    val agentVerificationStatus: String? = "PENDING",
    val managedFactoryCount: Int = 0,
    val createdAt: String? = null
)
