/*
 * Serializable pair of license and video flags; either field decodes as false when absent.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerKycFiles(
    val license: Boolean = false,
    val video: Boolean = false
)
