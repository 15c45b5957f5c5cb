package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/** Sign-in, sign-up and OTP verification reply: the bearer token and the signed-in user. */
@Serializable
data class AuthResponse(
    val token: String,
    val user: AuthUser
)

@Serializable
data class AuthUser(
    val id: String,
    val role: String,
    val sellerId: String? = null
)
