/*
 * UI states for loading sample users: Idle, Loading, Success holding the list, or Error with a
 * message.
 */
package com.brasatia.seller.ui.auth

import com.brasatia.seller.data.AuthSampleUser

sealed class SampleUsersState {
    object Idle : SampleUsersState()
    object Loading : SampleUsersState()
    data class Success(val users: List<AuthSampleUser>) : SampleUsersState()
    data class Error(val message: String) : SampleUsersState()
}
