package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthSignupPayload(
    val name: String,
    val email: String,
    val phone: String,
    val password: String,
    val role: String,
    val sellerFactoryName: String? = null,
    val sellerFactoryLocation: String? = null
)
