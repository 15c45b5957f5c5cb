/*
 * Fetches the current seller's overview and publishes each result as a state flow starting at
 * Loading. Construction runs the first load, and loadOverview can be called again to retry.
 */
package com.brasatia.seller.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val repository: SellerRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<DashboardState>(DashboardState.Loading)
    val uiState: StateFlow<DashboardState> = _uiState

    init {
        loadOverview()
    }

    fun loadOverview() {
        val session = repository.currentSession()
        // If there is no session or no seller id, the state becomes Error at once, with no Loading
        // step and no fetch.
        if (session == null || session.sellerId == null) {
            _uiState.value = DashboardState.Error("No active seller session.")
            return
        }

        // Resetting to Loading lets a retry after Error show progress again.
        _uiState.value = DashboardState.Loading
        viewModelScope.launch {
            try {
                val overview = repository.getOverview(session.sellerId)
                _uiState.value = DashboardState.Success(overview)
            } catch (e: Exception) {
                _uiState.value = DashboardState.Error(e.message ?: "Failed to load dashboard")
            }
        }
    }
}
