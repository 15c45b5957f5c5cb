/*
 * Loads the seller's support tickets and creates new ones through the repository, publishing one
 * SupportUiState on a StateFlow. Loading starts on construction. Both actions check for a session
 * first and report failures through the error field instead of throwing.
 */
package com.brasatia.seller.ui.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SupportViewModel(private val repository: SellerRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(SupportUiState())
    val uiState: StateFlow<SupportUiState> = _uiState

    init {
        loadSupport()
    }

    fun loadSupport() {
        val sellerId = repository.currentSession()?.sellerId
        if (sellerId == null) {
            // Replaces the whole state, so any tickets already shown are cleared.
            _uiState.value = SupportUiState(
                isLoading = false,
                error = "No active seller session."
            )
            return
        }

        // Keeps the current tickets visible while reloading but clears old banners.
        _uiState.value = _uiState.value.copy(isLoading = true, error = null, message = null)
        viewModelScope.launch {
            try {
                val tickets = repository.getSupport(sellerId)
                // A fresh state is built, so message, error and isSubmitting fall back to their
                // defaults.
                _uiState.value = SupportUiState(
                    isLoading = false,
                    tickets = tickets
                )
            } catch (ex: Exception) {
                // The ticket list is emptied as well as the error being set.
                _uiState.value = SupportUiState(
                    isLoading = false,
                    error = ex.message ?: "Failed to load support tickets"
                )
            }
        }
    }

    fun createTicket(subject: String) {
        val sellerId = repository.currentSession()?.sellerId
        // Trimming first makes a subject of only spaces count as blank, and the trimmed text is
        // what gets sent.
        val trimmedSubject = subject.trim()

        // Validation failures leave isSubmitting and the tickets unchanged.
        if (sellerId == null) {
            _uiState.value = _uiState.value.copy(error = "No active seller session.")
            return
        }
        if (trimmedSubject.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Ticket subject is required.")
            return
        }

        _uiState.value = _uiState.value.copy(isSubmitting = true, error = null, message = null)
        viewModelScope.launch {
            try {
                val response = repository.createSupportTicket(sellerId, trimmedSubject)
                // The current state is read after the call returns, so changes made while the
                // request ran are kept. For example, two shown tickets and an empty response list
                // give three, with the new one first.
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    // Add the newly created ticket to those shown when no ticket list comes back
                    tickets = response.tickets.ifEmpty { listOf(response.ticket) + _uiState.value.tickets },
                    message = "Ticket created."
                )
            } catch (ex: Exception) {
                // On failure the shown tickets stay as they were.
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    error = ex.message ?: "Unable to create ticket."
                )
            }
        }
    }
}
