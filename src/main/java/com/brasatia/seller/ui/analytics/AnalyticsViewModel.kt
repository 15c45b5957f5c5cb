/*
 * Holds the analytics screen state in a StateFlow that starts at Loading and is filled once on
 * creation. loadAnalytics takes the current session's seller id, fetches overview, products and
 * orders in viewModelScope, and emits Success or Error. Calling it again reloads the data.
 */
package com.brasatia.seller.ui.analytics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AnalyticsViewModel(
  private val repository: SellerRepository
) : ViewModel() {

  private val _uiState = MutableStateFlow<AnalyticsUiState>(AnalyticsUiState.Loading)
  val uiState: StateFlow<AnalyticsUiState> = _uiState

  init {
    loadAnalytics()
  }

  fun loadAnalytics() {
    val session = repository.currentSession()
    val sellerId = session?.sellerId
    // With no seller id, nothing is fetched and Error is set directly.
    if (sellerId == null) {
      _uiState.value = AnalyticsUiState.Error("No active seller session.")
      return
    }

    _uiState.value = AnalyticsUiState.Loading
    viewModelScope.launch {
      try {
        // The fetches run in order, and the first exception skips the rest and becomes Error.
        val snapshot = SellerAnalyticsSnapshot(
          overview = repository.getOverview(sellerId),
          products = repository.listProducts(sellerId),
          orders = repository.listOrders(sellerId)
        )
        _uiState.value = AnalyticsUiState.Success(snapshot)
      } catch (exception: Exception) {
        _uiState.value = AnalyticsUiState.Error(exception.message ?: "Failed to load analytics")
      }
    }
  }
}
