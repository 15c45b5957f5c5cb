/*
 * Possible outcomes of an email login attempt, from idle through loading.
 */
package com.brasatia.seller.ui.auth

sealed class LoginState {
    object Idle : LoginState()
    object Loading : LoginState()
    object Success : LoginState()
    data class Error(val message: String) : LoginState()
}
