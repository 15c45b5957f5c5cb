/*
 * Loads a seller's escrow and payout data and saves payout bank details, exposing each result as a
 * read-only StateFlow. Both actions take the seller id from the repository's current session.
 * Loading sets uiState to Loading, Success or Error. requestPayout drives payoutRequestState
 * separately and, after saving, replaces only the payouts inside an existing Success. The payout
 * message stays until clearPayoutRequestState resets it.
 */
package com.brasatia.seller.ui.escrow

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EscrowViewModel(
    private val repository: SellerRepository
) : ViewModel() {

    /**
     * Starts as Loading, so the screen shows progress before the load from init finishes.
     */
    private val _uiState = MutableStateFlow<EscrowUiState>(EscrowUiState.Loading)
    val uiState: StateFlow<EscrowUiState> = _uiState.asStateFlow()

    private val _payoutRequestState = MutableStateFlow(PayoutRequestState())
    val payoutRequestState: StateFlow<PayoutRequestState> = _payoutRequestState.asStateFlow()

    init {
        loadData()
    }

    fun loadData() {
        val sellerId = repository.currentSession()?.sellerId
        // Without a session no coroutine starts, and the error stays until loadData is called
        // again.
        if (sellerId == null) {
            _uiState.value = EscrowUiState.Error("No active seller session.")
            return
        }

        viewModelScope.launch {
            _uiState.value = EscrowUiState.Loading
            try {
                // The two calls run one after the other; if either throws, no partial Success is
                // published.
                val escrow = repository.getEscrow(sellerId)
                val payouts = repository.getPayouts(sellerId)
                _uiState.value = EscrowUiState.Success(escrow, payouts)
            } catch (e: Exception) {
                _uiState.value = EscrowUiState.Error(e.message ?: "Failed to load financial data")
            }
        }
    }

    fun requestPayout(bank: String, account: String) {
        // Without a session the request is ignored and payoutRequestState stays unchanged.
        val sellerId = repository.currentSession()?.sellerId ?: return
        
        _payoutRequestState.value = PayoutRequestState(isSubmitting = true)
        viewModelScope.launch {
            try {
                repository.savePayoutBankMethod(sellerId, bank, account)
                // Success is published before the history refresh; a failed refresh keeps it and
                // leaves the shown history as it was.
                _payoutRequestState.value = PayoutRequestState(
                    isSubmitting = false,
                    successMessage = "Payout request submitted! Funds will be transferred to $bank / $account."
                )
                // Refresh payouts history
                val payouts = runCatching { repository.getPayouts(sellerId) }.getOrNull()
                val current = _uiState.value
                // The refreshed list is applied only over an existing Success; during Loading or
                // Error it is dropped.
                if (current is EscrowUiState.Success && payouts != null) {
                    _uiState.value = current.copy(payouts = payouts)
                }
            } catch (e: Exception) {
                _payoutRequestState.value = PayoutRequestState(
                    isSubmitting = false,
                    errorMessage = e.message ?: "Failed to submit payout request"
                )
            }
        }
    }

    fun clearPayoutRequestState() {
        // Back to the defaults: not submitting and no message.
        _payoutRequestState.value = PayoutRequestState()
    }
}
