/*
 * Represents the inventory screen's states: loading, the fetched inventory response, or an error
 * message for display.
 */
package com.brasatia.seller.ui.inventory

import com.brasatia.seller.data.SellerInventoryResponse

sealed class InventoryUiState {
    object Loading : InventoryUiState()
    data class Success(val inventory: SellerInventoryResponse) : InventoryUiState()
    data class Error(val message: String) : InventoryUiState()
}
