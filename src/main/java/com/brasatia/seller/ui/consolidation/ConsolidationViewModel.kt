/*
 * Loads the signed-in seller's shipments through the repository, derives a summary from them and
 * publishes the result as a single state flow. Construction starts the first load, and loadData
 * can be called again to refresh. Each call passes through Loading, unless the session has no
 * seller id, which gives Error at once. clearMessage only changes a Success state.
 */
package com.brasatia.seller.ui.consolidation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.data.SellerShipment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ConsolidationViewModel(
    private val repository: SellerRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<ConsolidationUiState>(ConsolidationUiState.Loading)
    val uiState: StateFlow<ConsolidationUiState> = _uiState.asStateFlow()

    init {
        loadData()
    }

    fun loadData() {
        val sellerId = repository.currentSession()?.sellerId
        // A missing session or blank seller id goes straight to Error without launching a
        // coroutine, so no Loading state is emitted.
        if (sellerId.isNullOrBlank()) {
            _uiState.value = ConsolidationUiState.Error("Seller session not found. Please log in.")
            return
        }

        viewModelScope.launch {
            _uiState.value = ConsolidationUiState.Loading
            // An exception from listShipments, computeSummary or loadBaseUrl ends in the catch
            // below, and no Success is published.
            try {
                val shipments = repository.listShipments(sellerId)
                val summary = computeSummary(shipments)
                _uiState.value = ConsolidationUiState.Success(
                    summary = summary,
                    shipments = shipments,
                    baseUrl = repository.loadBaseUrl()
                )
            } catch (e: Exception) {
                _uiState.value = ConsolidationUiState.Error(e.message ?: "Unable to load consolidation data.")
            }
        }
    }

    private fun computeSummary(shipments: List<SellerShipment>): ConsolidationSummary {
        // Falls back to all shipments when none are marked as consolidated
        val consolidated = shipments.filter { it.isConsolidated || !it.consolidationId.isNullOrBlank() }
        val sourceList = if (consolidated.isNotEmpty()) consolidated else shipments

        val open = sourceList.size
        // "Ready" and "At seller warehouse" both count as ready, ignoring case.
        val ready = sourceList.count { 
            it.status.equals("Ready", ignoreCase = true) || 
            it.status.equals("At seller warehouse", ignoreCase = true) 
        }
        val avgFill = if (sourceList.isNotEmpty()) {
            sourceList.map { 
                // Fill is capped at 100 and is 0 for a zero target: 30/40, 50/40 and 5/0 give 75,
                // 100 and 0, which average to 58.33 and truncate to 58.
                if (it.targetQty > 0) (it.currentQty.toDouble() / it.targetQty.toDouble() * 100).coerceAtMost(100.0) else 0.0 
            }.average().toInt()
        } else 0
        
        // Uses the eta of the first shipment in list order, and an empty list gives "N/A".
        val nextDeparture = sourceList.firstOrNull()?.eta ?: "N/A"

        return ConsolidationSummary(
            openConsolidations = open,
            readyToShip = ready,
            avgFillRate = avgFill,
            nextDeparture = nextDeparture
        )
    }

    fun clearMessage() {
        val currentState = _uiState.value
        // Loading and Error states are left as they are.
        if (currentState is ConsolidationUiState.Success) {
            _uiState.value = currentState.copy(message = null)
        }
    }
}
