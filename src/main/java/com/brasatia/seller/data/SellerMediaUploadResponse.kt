/*
 * Serializable record of an uploaded file's url, filename, key and byte size; contentType may be
 * absent from input and then stays null.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerMediaUploadResponse(
    val url: String,
    val filename: String,
    val key: String,
    val size: Long,
    val contentType: String? = null,
)
