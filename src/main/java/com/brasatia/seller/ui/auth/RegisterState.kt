/*
 * UI states for registration; Success may carry a null seller id.
 */
package com.brasatia.seller.ui.auth

sealed class RegisterState {
    object Idle : RegisterState()
    object Loading : RegisterState()
    data class Success(val sellerId: String?) : RegisterState()
    data class Error(val message: String) : RegisterState()
}
