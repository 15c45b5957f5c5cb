/*
 * Fetches the current seller's inventory into a state flow starting at Loading. The constructor
 * runs the first load, and loadInventory can be called again to reload.
 */
package com.brasatia.seller.ui.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class InventoryViewModel(
    private val repository: SellerRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<InventoryUiState>(InventoryUiState.Loading)
    val uiState: StateFlow<InventoryUiState> = _uiState

    init {
        loadInventory()
    }

    fun loadInventory() {
        val session = repository.currentSession()
        // The safe call covers both a null session and a null seller id, and either case sets
        // Error without fetching.
        if (session?.sellerId == null) {
            _uiState.value = InventoryUiState.Error("No active seller session.")
            return
        }

        _uiState.value = InventoryUiState.Loading
        viewModelScope.launch {
            try {
                _uiState.value = InventoryUiState.Success(repository.getInventory(session.sellerId))
            } catch (e: Exception) {
                // A null exception message falls back to fixed text.
                _uiState.value = InventoryUiState.Error(e.message ?: "Failed to load inventory")
            }
        }
    }
}
