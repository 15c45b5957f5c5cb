/*
 * Serializable request body for a new factory; goodsCategory uses the goods_category key.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only overview is optional and defaults to null.
 */
@Serializable
data class FactoryCreatePayload(
    val name: String,
    val location: String,
    @SerialName("goods_category")
    val goodsCategory: String,
    val overview: String? = null
)
