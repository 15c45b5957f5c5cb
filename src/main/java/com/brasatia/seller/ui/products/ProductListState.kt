/*
 * States of the product list screen; a successful load carries the summaries together with the
 * base URL.
 */
package com.brasatia.seller.ui.products

import com.brasatia.seller.data.SellerProductSummary

sealed class ProductListState {
    object Loading : ProductListState()
    data class Success(val products: List<SellerProductSummary>, val baseUrl: String) : ProductListState()
    data class Error(val message: String) : ProductListState()
}
