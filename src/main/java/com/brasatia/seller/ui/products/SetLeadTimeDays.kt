/*
 * Stores the lead-time text in shared state unparsed, with no validation or error clearing.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState

class SetLeadTimeDays(
    private val leadTimeDays: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        leadTimeDays.value = text
    }
}
