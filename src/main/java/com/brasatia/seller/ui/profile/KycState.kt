/*
 * Loading, loaded or failed state of the seller's KYC response.
 */
package com.brasatia.seller.ui.profile

import com.brasatia.seller.data.SellerKycResponse

sealed class KycState {
    object Loading : KycState()
    data class Success(val kyc: SellerKycResponse) : KycState()
    data class Error(val message: String) : KycState()
}
