/*
 * Serializable request body carrying a URL to import and an auto_create_draft flag that is false
 * unless set.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ImportUrlPayload(
    val url: String,
    @SerialName("auto_create_draft") val autoCreateDraft: Boolean = false,
)
