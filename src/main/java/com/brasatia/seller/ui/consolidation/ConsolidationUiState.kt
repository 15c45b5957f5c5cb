/*
 * Models the consolidation screen as one of three states: loading, a loaded snapshot of summary
 * and shipments, or an error message.
 */
package com.brasatia.seller.ui.consolidation

import com.brasatia.seller.data.SellerShipment

sealed interface ConsolidationUiState {
    data object Loading : ConsolidationUiState
    /**
     * isSaving and message take their defaults, false and null, whenever a Success is built
     * without them.
     */
    data class Success(
        val summary: ConsolidationSummary,
        val shipments: List<SellerShipment>,
        val baseUrl: String,
        val isSaving: Boolean = false,
        val message: String? = null
    ) : ConsolidationUiState
    data class Error(val message: String) : ConsolidationUiState
}
