/*
 * Immutable snapshot of the promotions screen: loading and submitting flags, fetched promotions
 * and products, and an optional success message or error.
 */
package com.brasatia.seller.ui.promotions

import com.brasatia.seller.data.SellerProductSummary
import com.brasatia.seller.data.SellerPromotionsResponse

data class PromotionsUiState(
    val isLoading: Boolean = true,
    val isSubmitting: Boolean = false,
    val promotions: SellerPromotionsResponse = SellerPromotionsResponse(),
    val products: List<SellerProductSummary> = emptyList(),
    val message: String? = null,
    val error: String? = null,
)
