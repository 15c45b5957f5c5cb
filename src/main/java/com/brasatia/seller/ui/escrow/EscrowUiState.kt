/*
 * Escrow screen states; Success holds both escrow and payout responses, so neither is shown
 * without the other.
 */
package com.brasatia.seller.ui.escrow

import com.brasatia.seller.data.EscrowResponse
import com.brasatia.seller.data.PayoutResponse

sealed class EscrowUiState {
    object Loading : EscrowUiState()
    data class Success(val escrow: EscrowResponse, val payouts: PayoutResponse) : EscrowUiState()
    data class Error(val message: String) : EscrowUiState()
}
