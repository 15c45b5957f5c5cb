/*
 * Holds a seller profile decoded by kotlinx.serialization; every property has a default, so a
 * payload missing keys still decodes, leaving empty text or lists, or null years and contact
 * fields.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName matches its property name, so it keeps the JSON key fixed if that property is
 * renamed.
 */
@Serializable
data class SellerProfileResponse(
    @SerialName("companyName")
    val companyName: String = "",
    val location: String = "",
    val overview: String = "",
    @SerialName("trustSignals")
    val trustSignals: List<String> = emptyList(),
    @SerialName("factoryImages")
    val factoryImages: List<String> = emptyList(),
    @SerialName("factoryVideos")
    val factoryVideos: List<String> = emptyList(),
    @SerialName("yearsActive")
    val yearsActive: Int? = null,
    val certifications: List<String> = emptyList(),
    @SerialName("primaryContactName")
    val primaryContactName: String? = null,
    @SerialName("primaryContactChannel")
    val primaryContactChannel: String? = null,
)
