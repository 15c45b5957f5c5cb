/*
 * Holds a seller agent profile as a serializable value; every field except id has a default, so
 * decoding accepts missing keys.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * An absent verificationStatus decodes as PENDING, and absent warehouse fields as null.
 */
@Serializable
data class AgentProfile(
    val id: String,
    val userId: String = "",
    val companyName: String = "",
    val verificationStatus: String = "PENDING",
    val warehouseCity: String? = null,
    val warehouseAddress: String? = null,
    val supportedDestinationCountries: List<String> = emptyList(),
    val shippingMethods: List<String> = emptyList(),
    val manualTrackingEnabled: Boolean = false
)
