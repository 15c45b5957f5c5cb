/*
 * Drives the promotions screen by publishing PromotionsUiState through a read-only StateFlow.
 * Loading starts at construction and fetches promotions, then products, for the current session's
 * seller. On success or failure it replaces the whole state. Campaign creation checks the raw form
 * strings, reports only the first failing check, then sends a create payload and merges the
 * returned promotions into the existing state.
 */
package com.brasatia.seller.ui.promotions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brasatia.seller.data.SellerPromotionCreatePayload
import com.brasatia.seller.data.SellerRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PromotionsViewModel(private val repository: SellerRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(PromotionsUiState())
    val uiState: StateFlow<PromotionsUiState> = _uiState

    init {
        loadPromotions()
    }

    fun loadPromotions() {
        val session = repository.currentSession()
        val sellerId = session?.sellerId
        if (sellerId == null) {
            _uiState.value = PromotionsUiState(
                isLoading = false,
                error = "No active seller session.",
            )
            return
        }

        // copy keeps previously loaded lists visible while reloading, and clears any stale message
        // and error.
        _uiState.value = _uiState.value.copy(isLoading = true, error = null, message = null)
        viewModelScope.launch {
            try {
                // The two calls run one after the other; if either throws, the catch builds a new
                // default state, so previously loaded lists are dropped.
                val promotions = repository.getPromotions(sellerId)
                val products = repository.listProducts(sellerId)
                // A fresh state rather than a copy, so any earlier message or error is discarded.
                _uiState.value = PromotionsUiState(
                    isLoading = false,
                    promotions = promotions,
                    products = products,
                )
            } catch (error: Exception) {
                _uiState.value = PromotionsUiState(
                    isLoading = false,
                    error = error.message ?: "Failed to load promotions",
                )
            }
        }
    }

    fun createCampaign(
        name: String,
        productId: String,
        discountPercent: String,
        monthlyBudget: String,
        startDate: String,
        endDate: String,
    ) {
        val session = repository.currentSession()
        val sellerId = session?.sellerId
        val normalizedName = name.trim()
        // Non-numeric input such as "abc" parses to null and is rejected by the checks below.
        val discount = discountPercent.toDoubleOrNull()
        val budget = monthlyBudget.toDoubleOrNull()

        if (sellerId == null) {
            _uiState.value = _uiState.value.copy(error = "No active seller session.")
            return
        }
        if (normalizedName.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Campaign name is required.")
            return
        }
        // Accepts values above 0 up to 90 inclusive: 90 passes, while 0 and 90.5 are rejected.
        if (discount == null || discount <= 0 || discount > 90) {
            _uiState.value = _uiState.value.copy(error = "Discount must be between 1 and 90 percent.")
            return
        }
        // A budget of zero is allowed; blank input parses to null and is rejected.
        if (budget == null || budget < 0) {
            _uiState.value = _uiState.value.copy(error = "Monthly budget cannot be negative.")
            return
        }

        _uiState.value = _uiState.value.copy(isSubmitting = true, error = null, message = null)
        viewModelScope.launch {
            try {
                // Optional fields that are blank after trimming are sent as null rather than as
                // empty strings.
                val response = repository.createPromotion(
                    sellerId = sellerId,
                    payload = SellerPromotionCreatePayload(
                        name = normalizedName,
                        productId = productId.trim().ifBlank { null },
                        discountPercent = discount,
                        startDate = startDate.trim().ifBlank { null },
                        endDate = endDate.trim().ifBlank { null },
                        monthlyBudget = budget,
                    ),
                )
                // copy keeps the product list and loading flag; only the promotions are replaced
                // by what the server returned.
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    promotions = response.promotions,
                    message = "Promotion campaign created.",
                )
            } catch (error: Exception) {
                // On failure the previously shown promotions stay; only the flag and the error
                // change.
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    error = error.message ?: "Unable to create campaign.",
                )
            }
        }
    }
}
