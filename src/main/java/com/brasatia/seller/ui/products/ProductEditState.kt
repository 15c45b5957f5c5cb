/*
 * States of the product edit screen, where only a loaded draft and an error carry data.
 */
package com.brasatia.seller.ui.products

import com.brasatia.seller.data.ProductDraft

sealed class ProductEditState {
    object Idle : ProductEditState()
    object Loading : ProductEditState()
    data class DraftReady(val draft: ProductDraft) : ProductEditState()
    object Success : ProductEditState()
    data class Error(val message: String) : ProductEditState()
}
