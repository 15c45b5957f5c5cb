/*
 * Models the order list screen as loading, a loaded list with its base URL, or an error text.
 */
package com.brasatia.seller.ui.orders

import com.brasatia.seller.data.SellerOrderSummary

sealed class OrdersUiState {
    object Loading : OrdersUiState()
    data class Success(
        val orders: List<SellerOrderSummary>,
        val baseUrl: String,
    ) : OrdersUiState()
    data class Error(val message: String) : OrdersUiState()
}
