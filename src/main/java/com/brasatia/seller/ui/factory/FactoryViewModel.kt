/*
 * Exposes factory screen state through uiState, which starts as Loading and loads the session
 * user's stores as soon as the view model is built. loadFactories checks the saved active store id
 * against the fetched list and saves the result. addFactory creates a store and then reloads.
 * selectFactory saves a choice and updates the loaded state without fetching again.
 */
package com.brasatia.seller.ui.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.data.SellerStoreDraft
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** ViewModel that loads, adds and selects the current seller's factories. */
class FactoryViewModel(private val repository: SellerRepository) : ViewModel() {

    private val _uiState = MutableStateFlow<FactoryState>(FactoryState.Loading)
    val uiState: StateFlow<FactoryState> = _uiState

    init {
        loadFactories()
    }

    fun loadFactories() {
        val session = repository.currentSession()
        // Without a session the state becomes Error at once and nothing is fetched.
        if (session == null) {
            _uiState.value = FactoryState.Error("No active session")
            return
        }
        _uiState.value = FactoryState.Loading
        viewModelScope.launch {
            try {
                val factories = repository.getStores(session.userId)
                val existing = repository.loadActiveStoreId()
                // Keep the saved store if it still exists, otherwise fall back to the first one
                val active = if (existing != null && factories.any { it.id == existing }) {
                    existing
                } else {
                    factories.firstOrNull()?.id
                }
                // Saving here replaces a stale saved id: saved "z" with stores [a, b] becomes "a",
                // and an empty list saves null.
                repository.saveActiveStoreId(active)
                _uiState.value = FactoryState.Success(factories, active)
            } catch (e: Exception) {
                _uiState.value = FactoryState.Error(e.message ?: "Failed to load factories")
            }
        }
    }

    fun addFactory(draft: SellerStoreDraft) {
        val session = repository.currentSession() ?: return
        viewModelScope.launch {
            try {
                repository.createStore(session.userId, draft)
                // The reload starts its own coroutine, so failures there surface through
                // loadFactories rather than this catch.
                loadFactories()
            } catch (e: Exception) {
                _uiState.value = FactoryState.Error(e.message ?: "Failed to add factory")
            }
        }
    }

    fun selectFactory(storeId: String) {
        repository.saveActiveStoreId(storeId)
        // If the state is not Success, the id is still saved but the UI state stays unchanged.
        val current = _uiState.value as? FactoryState.Success ?: return
        _uiState.value = current.copy(activeStoreId = storeId)
    }
}
