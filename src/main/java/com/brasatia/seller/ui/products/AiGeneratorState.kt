/*
 * Closed set of AI generator states, so an exhaustive when must handle idle, loading, either
 * success kind and error without an else branch.
 */
package com.brasatia.seller.ui.products

import com.brasatia.seller.data.GeneratedProductDetailsResponse
import com.brasatia.seller.data.ImportUrlResponse

sealed class AiGeneratorState {
    object Idle : AiGeneratorState()
    object Loading : AiGeneratorState()
    data class Success(val data: GeneratedProductDetailsResponse) : AiGeneratorState()
    data class UrlSuccess(val data: ImportUrlResponse) : AiGeneratorState()
    data class Error(val message: String) : AiGeneratorState()
}
