/*
 * Models the profile screen's outcomes: loading, a loaded profile with its SellerStore list, or an
 * error message.
 */
package com.brasatia.seller.ui.profile

import com.brasatia.seller.data.SellerAgentProfileResponse
import com.brasatia.seller.data.SellerStore

sealed class ProfileState {
    object Loading : ProfileState()
    data class Success(val profile: SellerAgentProfileResponse, val factories: List<SellerStore>) : ProfileState()
    data class Error(val message: String) : ProfileState()
}
