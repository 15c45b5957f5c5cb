/*
 * Models the quality screen as exactly one of: loading, a loaded quality response, or an error
 * message.
 */
package com.brasatia.seller.ui.quality

import com.brasatia.seller.data.SellerQualityResponse

sealed class QualityUiState {
    object Loading : QualityUiState()
    data class Success(val quality: SellerQualityResponse) : QualityUiState()
    data class Error(val message: String) : QualityUiState()
}
