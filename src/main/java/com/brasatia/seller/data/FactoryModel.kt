/*
 * Serializable factory record with an id; unlike the create payload, its category may be absent.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing goods_category or overview fields decode as null.
 */
@Serializable
data class FactoryModel(
    val id: String,
    val name: String,
    val location: String,
    @SerialName("goods_category")
    val goodsCategory: String? = null,
    val overview: String? = null
)
