/*
 * Holds the order list screen state. It loads the seller's orders and the base URL when created
 * and again on each loadOrders call. A missing session sets Error at once. Otherwise the state
 * moves through Loading to Success or Error.
 */
package com.brasatia.seller.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.data.SellerSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OrdersViewModel(private val repository: SellerRepository) : ViewModel() {
    private val _uiState = MutableStateFlow<OrdersUiState>(OrdersUiState.Loading)
    val uiState: StateFlow<OrdersUiState> = _uiState.asStateFlow()

    init {
        loadOrders()
    }

    fun loadOrders() {
        val session: SellerSession? = repository.currentSession()
        if (session?.sellerId == null) {
            _uiState.value = OrdersUiState.Error("No active seller session.")
            return
        }
        viewModelScope.launch {
            // Going back to Loading makes a reload after an earlier result show progress again.
            _uiState.value = OrdersUiState.Loading
            try {
                val orders = repository.listOrders(session.sellerId)
                _uiState.value = OrdersUiState.Success(
                    orders = orders,
                    baseUrl = repository.loadBaseUrl(),
                )
            } catch (exception: Exception) {
                // An exception from listing orders or from loading the base URL ends here, keeping
                // its message when it has one.
                _uiState.value = OrdersUiState.Error(exception.message ?: "Failed to load orders")
            }
        }
    }
}
