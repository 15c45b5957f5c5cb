/*
 * A serializable order milestone whose done flag also decodes from a "completed" key and defaults
 * to false.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class OrderMilestone(
    val label: String,
    @JsonNames("completed") val done: Boolean = false,
    val date: String? = null
)
