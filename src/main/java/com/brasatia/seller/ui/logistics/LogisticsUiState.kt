/*
 * Models the logistics screen as loading, an error message, or a success snapshot holding
 * requests, orders, shipments, agent data and save feedback.
 */
package com.brasatia.seller.ui.logistics

import com.brasatia.seller.data.AgentProfile
import com.brasatia.seller.data.AgentShipment
import com.brasatia.seller.data.LogisticsRequest
import com.brasatia.seller.data.SellerOrderSummary
import com.brasatia.seller.data.SellerShipment

sealed class LogisticsUiState {
    object Loading : LogisticsUiState()
    data class Error(val message: String) : LogisticsUiState()
    /**
     * agentProfile may be null, and isSaving and message default to false and null, so a newly
     * built snapshot carries no save progress or message.
     */
    data class Success(
        val requests: List<LogisticsRequest>,
        val orders: List<SellerOrderSummary>,
        val shipments: List<SellerShipment>,
        val agentProfile: AgentProfile?,
        val agentShipments: List<AgentShipment>,
        val isSaving: Boolean = false,
        val message: String? = null
    ) : LogisticsUiState()
}
