/*
 * Serializable seller KYC status reply; missing files or submitted keys decode to their defaults.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerKycResponse(
    val status: String,
    val reviewSla: String,
    val escrowAccess: String,
    val files: SellerKycFiles = SellerKycFiles(),
    val submitted: Boolean = false,
)
