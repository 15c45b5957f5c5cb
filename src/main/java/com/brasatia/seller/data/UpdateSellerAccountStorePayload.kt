/*
 * Describes a seller store update as a JSON body through kotlinx.serialization, with every field
 * optional.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateSellerAccountStorePayload(
    @SerialName("verified_name") val verifiedName: String? = null,
    val location: String? = null,
    @SerialName("goods_category") val goodsCategory: String? = null,
    @SerialName("years_active") val yearsActive: Int? = null,
    val certifications: List<String>? = null,
    @SerialName("primary_contact_name") val primaryContactName: String? = null,
    @SerialName("primary_contact_channel") val primaryContactChannel: String? = null,
    val overview: String? = null,
)
