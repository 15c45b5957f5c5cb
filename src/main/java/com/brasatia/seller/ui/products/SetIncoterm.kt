/*
 * Stores the incoterm text in shared state as typed, with no validation or error clearing.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState

class SetIncoterm(
    private val incoterm: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        incoterm.value = text
    }
}
