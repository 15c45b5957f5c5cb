/*
 * Factory screen states: loading, loaded stores with the selected store id, or an error.
 */
package com.brasatia.seller.ui.factory

import com.brasatia.seller.data.SellerStore

sealed class FactoryState {
    object Loading : FactoryState()
    data class Success(val factories: List<SellerStore>, val activeStoreId: String?) : FactoryState()
    data class Error(val message: String) : FactoryState()
}
