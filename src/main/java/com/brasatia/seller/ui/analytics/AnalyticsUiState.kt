/*
 * Three exclusive analytics screen states: loading, a failure with its message, or a loaded
 * snapshot.
 */
package com.brasatia.seller.ui.analytics

sealed class AnalyticsUiState {
  object Loading : AnalyticsUiState()
  data class Error(val message: String) : AnalyticsUiState()
  data class Success(val snapshot: SellerAnalyticsSnapshot) : AnalyticsUiState()
}
