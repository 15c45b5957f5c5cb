/*
 * Represents the payouts screen as loading, a failure message, or loaded payouts with a
 * save-in-progress flag and an optional banner that may be marked as an error.
 */
package com.brasatia.seller.ui.payouts

import com.brasatia.seller.data.PayoutResponse

sealed interface PayoutsUiState {
    data object Loading : PayoutsUiState
    data class Success(
        val payouts: PayoutResponse,
        val isSavingBank: Boolean = false,
        val bannerMessage: String? = null,
        val isErrorBanner: Boolean = false
    ) : PayoutsUiState
    data class Error(val message: String) : PayoutsUiState
}
