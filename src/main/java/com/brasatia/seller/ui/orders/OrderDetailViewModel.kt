/*
 * Drives the order detail screen through one state flow. loadOrder fetches the order and the base
 * URL into Success. applyAction sends a seller action for the order already shown and replaces the
 * state with the order the repository returns. Both set Error without launching any work when
 * there is no seller session. applyAction does nothing until a Success state exists, so loadOrder
 * must succeed first.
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

class OrderDetailViewModel(private val repository: SellerRepository) : ViewModel() {
    private val _uiState = MutableStateFlow<OrderDetailUiState>(OrderDetailUiState.Loading)
    val uiState: StateFlow<OrderDetailUiState> = _uiState.asStateFlow()

    fun loadOrder(orderId: String) {
        val session: SellerSession? = repository.currentSession()
        // A missing session and a session without a seller id both stop here, before any request.
        if (session?.sellerId == null) {
            _uiState.value = OrderDetailUiState.Error("No active seller session.")
            return
        }
        viewModelScope.launch {
            _uiState.value = OrderDetailUiState.Loading
            try {
                val order = repository.getOrderDetail(session.sellerId, orderId)
                _uiState.value = OrderDetailUiState.Success(order, repository.loadBaseUrl())
            } catch (exception: Exception) {
                _uiState.value = OrderDetailUiState.Error(exception.message ?: "Failed to load order")
            }
        }
    }

    fun applyAction(
        action: String,
        carrier: String? = null,
        trackingNumber: String? = null,
        warehouseName: String? = null,
        holdReason: String? = null,
        note: String? = null,
    ) {
        // Loading, Error or no state yet makes the call a no-op.
        val current = _uiState.value as? OrderDetailUiState.Success ?: return
        val session: SellerSession? = repository.currentSession()
        if (session?.sellerId == null) {
            _uiState.value = OrderDetailUiState.Error("No active seller session.")
            return
        }
        viewModelScope.launch {
            // The loaded order stays on screen while the save is marked as in progress.
            _uiState.value = current.copy(isSaving = true)
            try {
                val updated = repository.applyOrderAction(
                    sellerId = session.sellerId,
                    orderId = current.order.id,
                    action = action,
                    carrier = carrier,
                    trackingNumber = trackingNumber,
                    warehouseName = warehouseName,
                    holdReason = holdReason,
                    note = note,
                )
                // A fresh Success resets isSaving to false and message to null.
                _uiState.value = OrderDetailUiState.Success(updated, repository.loadBaseUrl())
            } catch (exception: Exception) {
                // On failure the order from before the action stays shown, with the exception text
                // or a fallback as the message.
                _uiState.value = current.copy(
                    isSaving = false,
                    message = exception.message ?: "Action failed",
                )
            }
        }
    }
}
