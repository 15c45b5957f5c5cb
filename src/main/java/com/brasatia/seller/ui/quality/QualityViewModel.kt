/*
 * Loads the current seller's quality data through the repository and publishes each stage as a
 * QualityUiState on a StateFlow. Loading starts as soon as the view model is built.
 */
package com.brasatia.seller.ui.quality

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class QualityViewModel(private val repository: SellerRepository) : ViewModel() {

    private val _uiState = MutableStateFlow<QualityUiState>(QualityUiState.Loading)
    val uiState: StateFlow<QualityUiState> = _uiState

    init {
        loadQuality()
    }

    fun loadQuality() {
        // Without a session, the error is set straight away and no request starts, so Loading is
        // never shown in that case.
        val sellerId = repository.currentSession()?.sellerId ?: run {
            _uiState.value = QualityUiState.Error("No active seller session.")
            return
        }
        // Setting this before launching lets a retry replace an earlier Error or Success with
        // Loading.
        _uiState.value = QualityUiState.Loading
        viewModelScope.launch {
            try {
                val quality = repository.getQuality(sellerId)
                _uiState.value = QualityUiState.Success(quality)
            } catch (ex: Exception) {
                _uiState.value = QualityUiState.Error(ex.message ?: "Failed to load quality center")
            }
        }
    }
}
