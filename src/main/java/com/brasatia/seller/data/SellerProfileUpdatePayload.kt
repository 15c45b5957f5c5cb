/*
 * Holds the seller profile fields sent in an update request, serialized by kotlinx.serialization
 * with snake_case keys for multiword names.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Company name, location and overview are required; every other field defaults to null, and a Json
 * instance with default settings omits such defaults.
 */
@Serializable
data class SellerProfileUpdatePayload(
    @SerialName("company_name") val companyName: String,
    val location: String,
    val overview: String,
    @SerialName("factory_images") val factoryImages: List<String>? = null,
    @SerialName("factory_videos") val factoryVideos: List<String>? = null,
    @SerialName("years_active") val yearsActive: Int? = null,
    val certifications: List<String>? = null,
    @SerialName("primary_contact_name") val primaryContactName: String? = null,
    @SerialName("primary_contact_channel") val primaryContactChannel: String? = null,
)
