/*
 * Serializable record pairing an uploadUrl with the file's url, filename and key, without a size;
 * an absent contentType decodes as null.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerMediaUploadUrlResponse(
    val uploadUrl: String,
    val url: String,
    val filename: String,
    val key: String,
    val contentType: String? = null,
)
