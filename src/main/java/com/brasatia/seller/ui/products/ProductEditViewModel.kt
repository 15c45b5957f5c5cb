/*
 * Drives the product edit screen by taking the seller id from the repository's current session and
 * loading, saving and uploading product data under it. Loading and saving report progress through
 * uiState: it moves to Loading and then to DraftReady, Success or Error. Stores are fetched once
 * at construction, and only when a session exists. The suspend helpers hand their results straight
 * back to the caller and leave uiState alone. Some of them fall back to a default when there is no
 * session, and uploadMedia and loadCurrencies also do so when the call fails.
 */
package com.brasatia.seller.ui.products

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.data.SellerStore
import com.brasatia.seller.data.toDraft
import com.brasatia.seller.data.ProductDraft
import com.brasatia.seller.data.CurrencyDefinition
import com.brasatia.seller.data.SellerFileAsset

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProductEditViewModel(
    private val repository: SellerRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<ProductEditState>(ProductEditState.Idle)
    val uiState: StateFlow<ProductEditState> = _uiState

    private val _stores = MutableStateFlow<List<SellerStore>>(emptyList())
    val stores: StateFlow<List<SellerStore>> = _stores

    init {
        loadStores()
    }

    /**
     * Uses the session's userId, not its sellerId; without a session nothing is launched and the
     * list stays empty.
     */
    private fun loadStores() {
        val session = repository.currentSession() ?: return
        viewModelScope.launch {
            try {
                _stores.value = repository.getStores(session.userId)
            } catch (e: Exception) {
                // Stores stay as they were on failure
            }
        }
    }

    fun loadBaseUrl(): String = repository.loadBaseUrl()

    fun activeSellerId(): String? = repository.currentSession()?.sellerId

    fun loadProduct(productId: String?) {
        // A null or blank id skips any fetch and resets the state to Idle, so no draft is offered.
        if (productId.isNullOrBlank()) {
            _uiState.value = ProductEditState.Idle
            return
        }

        val sellerId = repository.currentSession()?.sellerId
        if (sellerId == null) {
            _uiState.value = ProductEditState.Error("No active seller session.")
            return
        }

        // Loading is published before the coroutine starts, so observers see it until DraftReady
        // or Error replaces it.
        _uiState.value = ProductEditState.Loading
        viewModelScope.launch {
            try {
                val product = repository.getProduct(sellerId, productId)
                _uiState.value = ProductEditState.DraftReady(product.toDraft())
            } catch (e: Exception) {
                _uiState.value = ProductEditState.Error(e.message ?: "Failed to load product")
            }
        }
    }

    /**
     * The existingProductId is passed to the repository unchanged; the default null gives it no
     * id.
     */
    fun saveProduct(draft: ProductDraft, existingProductId: String? = null) {
        val sellerId = repository.currentSession()?.sellerId
        if (sellerId == null) {
            _uiState.value = ProductEditState.Error("No active seller session.")
            return
        }

        _uiState.value = ProductEditState.Loading
        viewModelScope.launch {
            try {
                repository.saveProduct(sellerId, draft, existingProductId)
                _uiState.value = ProductEditState.Success
            } catch (e: Exception) {
                _uiState.value = ProductEditState.Error(e.message ?: "Failed to save product")
            }
        }
    }

    /**
     * Returns only the uploaded asset's url, or null after printing the stack trace of any
     * exception.
     */
    suspend fun uploadMedia(kind: String, filename: String, contentType: String, bytes: ByteArray): String? {
        return try {
            repository.uploadMedia(kind, filename, contentType, bytes).url
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Never throws: an empty list and any failure both yield a single USD entry, so the result
     * always holds at least one currency.
     */
    suspend fun loadCurrencies(): List<CurrencyDefinition> {
        return try {
            val list = repository.getCurrencies().supportedCurrencies
            if (list.isEmpty()) {
                listOf(CurrencyDefinition("USD", "US Dollar", "$", 0, 1.0))
            } else {
                list
            }
        } catch (e: Exception) {
            listOf(CurrencyDefinition("USD", "US Dollar", "$", 0, 1.0))
        }
    }

    /**
     * Only a missing session becomes an empty list; repository exceptions propagate to the caller.
     */
    suspend fun loadSellerFiles(): List<SellerFileAsset> {
        val sellerId = activeSellerId() ?: return emptyList()
        return repository.listSellerFiles(sellerId)
    }

    suspend fun loadSellerFileFolders(): List<String> {
        // Without a session a single "Unsorted" folder is returned instead of an empty list.
        val sellerId = activeSellerId() ?: return listOf("Unsorted")
        return repository.listSellerFileFolders(sellerId)
    }

    suspend fun saveSellerFile(
        name: String,
        url: String,
        kind: String,
        folder: String,
        contentType: String? = null
    ): SellerFileAsset? {
        // Returns null when there is no session; repository failures still throw.
        val sellerId = activeSellerId() ?: return null
        return repository.saveSellerFile(sellerId, name, url, kind, folder, contentType)
    }
}
