/*
 * One serializable logistics event, where absent fields decode as empty strings and an absent note
 * as null.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class LogisticsTimelineItem(
    val status: String = "",
    val at: String = "",
    val byRole: String = "",
    val byId: String = "",
    val note: String? = null
)
