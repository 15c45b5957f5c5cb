/*
 * Holds the support screen's flags, ticket list and one-off message or error; loading starts true.
 */
package com.brasatia.seller.ui.support

import com.brasatia.seller.data.SellerSupportTicket

data class SupportUiState(
    val isLoading: Boolean = true,
    val isSubmitting: Boolean = false,
    val tickets: List<SellerSupportTicket> = emptyList(),
    val message: String? = null,
    val error: String? = null
)
