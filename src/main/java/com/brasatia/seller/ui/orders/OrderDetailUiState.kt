/*
 * Models the order detail screen as loading, a loaded order with save progress and an optional
 * message, or an error text.
 */
package com.brasatia.seller.ui.orders

import com.brasatia.seller.data.SellerOrderDetail

sealed class OrderDetailUiState {
    object Loading : OrderDetailUiState()
    /**
     * The base URL is kept next to the order the screen shows.
     */
    data class Success(
        val order: SellerOrderDetail,
        val baseUrl: String,
        val isSaving: Boolean = false,
        val message: String? = null,
    ) : OrderDetailUiState()
    data class Error(val message: String) : OrderDetailUiState()
}
