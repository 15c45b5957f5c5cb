/*
 * Holds one seller store's profile as an immutable serializable record; only the id is required,
 * and every other field has an empty, zero or null default.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization fills any field missing from the input with its default, so
 * an input with only an id still decodes.
 */
@Serializable
data class SellerStore(
    val id: String,
    val verifiedName: String = "",
    val companyName: String = "",
    val location: String = "",
    val yearsActive: Int? = null,
    val certifications: List<String> = emptyList(),
    val primaryContactName: String? = null,
    val primaryContactChannel: String? = null,
    val kycStatus: String = "",
    val qualityScore: Double = 0.0,
    val productCount: Int = 0,
    val activeGroupCount: Int = 0,
)
