package com.brasatia.seller.ui.products

sealed class ProductListState {
    object Loading : ProductListState()
    /**
     * Success carries the base URL together with the product summaries.
     */
    data class Success(val products: List<com.brasatia.seller.data.SellerProductSummary>, val baseUrl: String) : ProductListState()
    data class Error(val message: String) : ProductListState()
}
