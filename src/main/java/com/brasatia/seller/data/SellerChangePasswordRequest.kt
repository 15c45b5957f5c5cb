/*
 * Serializable request pairing the current and new passwords, sent under the snake_case keys
 * current_password and new_password.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SellerChangePasswordRequest(
    @SerialName("current_password") val currentPassword: String,
    @SerialName("new_password") val newPassword: String,
)
