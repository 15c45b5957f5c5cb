/*
 * Immutable record of one stored seller file; a new instance gets a random UUID id, the "Unsorted"
 * folder and the current time unless given others.
 */
package com.brasatia.seller.data

import java.util.UUID

data class SellerFileAsset(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val url: String,
    val kind: String,
    val folder: String = DEFAULT_SELLER_FILE_FOLDER,
    val createdAt: Long = System.currentTimeMillis(),
)
