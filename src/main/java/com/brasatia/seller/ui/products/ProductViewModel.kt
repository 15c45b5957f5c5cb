/*
 * Loads the current seller's products into an observable state, once at construction and again on
 * each loadProducts call, ending in Success or Error.
 */
package com.brasatia.seller.ui.products

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProductViewModel(private val repository: SellerRepository) : ViewModel() {
    private val _uiState = MutableStateFlow<ProductListState>(ProductListState.Loading)
    val uiState: StateFlow<ProductListState> = _uiState

    init {
        loadProducts()
    }

    fun loadProducts() {
        val session = repository.currentSession()
        // Without a seller id there is nothing to query, so the error is set at once and no
        // coroutine starts.
        if (session == null || session.sellerId == null) {
            _uiState.value = ProductListState.Error("No active seller session.")
            return
        }
        _uiState.value = ProductListState.Loading
        viewModelScope.launch {
            try {
                val products = repository.listProducts(session.sellerId)
                // The base URL is read after the list arrives, and both go into one Success value.
                _uiState.value = ProductListState.Success(products, repository.loadBaseUrl())
            } catch (e: Exception) {
                _uiState.value = ProductListState.Error(e.message ?: "Failed to load products")
            }
        }
    }
}
