/*
 * Payout submission status; the view model sets one message at most.
 */
package com.brasatia.seller.ui.escrow

data class PayoutRequestState(
    val isSubmitting: Boolean = false,
    val successMessage: String? = null,
    val errorMessage: String? = null
)
