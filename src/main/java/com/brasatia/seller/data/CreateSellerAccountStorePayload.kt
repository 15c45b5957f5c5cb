package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Store details sent when creating a seller account (snake_case keys). */
@Serializable
data class CreateSellerAccountStorePayload(
    @SerialName("verified_name") val verifiedName: String,
    val location: String,
    @SerialName("goods_category") val goodsCategory: String? = null,
    @SerialName("years_active") val yearsActive: Int? = null,
    val certifications: List<String> = emptyList(),
    @SerialName("primary_contact_name") val primaryContactName: String? = null,
    @SerialName("primary_contact_channel") val primaryContactChannel: String? = null,
)
