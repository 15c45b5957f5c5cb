/*
 * Defines the JSON body sent when a seller account updates its agent profile. Only fullName and
 * phone are required. The other fields default to null, to empty lists, or to true for
 * manualTrackingEnabled. SerialName annotations map the Kotlin names to snake_case keys such as
 * full_name and supported_destination_countries.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SellerAgentProfileUpdatePayload(
    @SerialName("full_name") val fullName: String,
    val phone: String,
    @SerialName("contact_channel") val contactChannel: String? = null,
    @SerialName("operating_region") val operatingRegion: String? = null,
    val bio: String? = null,
    @SerialName("warehouse_city") val warehouseCity: String? = null,
    @SerialName("warehouse_address") val warehouseAddress: String? = null,
    @SerialName("supported_destination_countries") val supportedDestinationCountries: List<String> = emptyList(),
    @SerialName("shipping_methods") val shippingMethods: List<String> = emptyList(),
    @SerialName("manual_tracking_enabled") val manualTrackingEnabled: Boolean = true,
)
