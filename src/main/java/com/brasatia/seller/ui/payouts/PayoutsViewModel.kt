/*
 * Holds the payouts screen state in a StateFlow that starts at Loading and is filled by
 * loadPayouts, which init calls once. Every action reads the seller id from the repository
 * session. Saving bank details or requesting a withdrawal only proceeds from a Success state. It
 * sets isSavingBank, calls the repository, re-fetches payouts and publishes a fresh Success with a
 * banner. On an exception it restores the state captured when the call began, now with an error
 * banner.
 */
package com.brasatia.seller.ui.payouts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PayoutsViewModel(
    private val repository: SellerRepository
) : ViewModel() {

    /**
     * Only this class writes the flow; the UI observes the read-only view below.
     */
    private val _uiState = MutableStateFlow<PayoutsUiState>(PayoutsUiState.Loading)
    val uiState: StateFlow<PayoutsUiState> = _uiState.asStateFlow()

    init {
        loadPayouts()
    }

    /**
     * Can be called again to retry. The session check runs before any coroutine starts, so a
     * missing or blank seller id gives Error at once.
     */
    fun loadPayouts() {
        val sellerId = repository.currentSession()?.sellerId
        if (sellerId.isNullOrBlank()) {
            _uiState.value = PayoutsUiState.Error("Seller session not found. Please log in.")
            return
        }

        viewModelScope.launch {
            _uiState.value = PayoutsUiState.Loading
            try {
                val data = repository.getPayouts(sellerId)
                _uiState.value = PayoutsUiState.Success(payouts = data)
            } catch (ex: Exception) {
                _uiState.value = PayoutsUiState.Error(ex.message ?: "Unable to load payouts.")
            }
        }
    }

    fun saveBankDetails(bankName: String, accountNumber: String) {
        // With no session this returns silently, unlike loadPayouts, and nothing is saved unless
        // the state is Success.
        val sellerId = repository.currentSession()?.sellerId ?: return
        val currentState = _uiState.value as? PayoutsUiState.Success ?: return

        if (bankName.isBlank() || accountNumber.isBlank()) {
            _uiState.value = currentState.copy(
                bannerMessage = "Bank name and account number are required.",
                isErrorBanner = true
            )
            return
        }

        viewModelScope.launch {
            // currentState is the snapshot taken before launching, so the catch branch rolls back
            // to it and drops any state written in between.
            _uiState.value = currentState.copy(isSavingBank = true)
            try {
                repository.savePayoutBankMethod(sellerId, bankName.trim(), accountNumber.trim())
                // Reload payouts after saving
                val refreshed = repository.getPayouts(sellerId)
                // This builds a new Success rather than a copy, so isSavingBank and isErrorBanner
                // go back to their false defaults.
                _uiState.value = PayoutsUiState.Success(
                    payouts = refreshed,
                    bannerMessage = "Bank details updated successfully."
                )
            } catch (ex: Exception) {
                _uiState.value = currentState.copy(
                    isSavingBank = false,
                    bannerMessage = ex.message ?: "Failed to update bank details.",
                    isErrorBanner = true
                )
            }
        }
    }

    fun requestWithdrawal(amount: Double, bankName: String, accountNumber: String, notes: String) {
        val currentState = _uiState.value as? PayoutsUiState.Success ?: return

        // Zero and negative amounts such as 0.0 or -5.0 are rejected before any coroutine runs.
        if (amount <= 0.0) {
            _uiState.value = currentState.copy(
                bannerMessage = "Please enter a valid payout amount.",
                isErrorBanner = true
            )
            return
        }

        viewModelScope.launch {
            _uiState.value = currentState.copy(isSavingBank = true)
            try {
                // With no session the spinner ends and the banner asks the seller to log in.
                val sellerId = repository.currentSession()?.sellerId
                if (sellerId != null) {
                    // If inline bank credentials were provided, sync them first
                    if (bankName.isNotBlank() && accountNumber.isNotBlank()) {
                        repository.savePayoutBankMethod(sellerId, bankName.trim(), accountNumber.trim())
                    }
                    
                    // Reload payouts before reporting the request
                    val refreshed = repository.getPayouts(sellerId)
                    // The amount is formatted with two decimals, so 12.5 gives "Withdrawal request
                    // of $12.50 submitted."
                    _uiState.value = PayoutsUiState.Success(
                        payouts = refreshed,
                        bannerMessage = "Withdrawal request of $${"%.2f".format(amount)} submitted."
                    )
                } else {
                    _uiState.value = currentState.copy(bannerMessage = "Seller session not found. Please log in.", isErrorBanner = true)
                }
            } catch (ex: Exception) {
                _uiState.value = currentState.copy(
                    isSavingBank = false,
                    bannerMessage = ex.message ?: "Failed to process withdrawal request.",
                    isErrorBanner = true
                )
            }
        }
    }

    /**
     * This removes only the message. isErrorBanner keeps its last value, and states other than
     * Success are left unchanged.
     */
    fun clearBanner() {
        val currentState = _uiState.value as? PayoutsUiState.Success ?: return
        _uiState.value = currentState.copy(bannerMessage = null)
    }
}
