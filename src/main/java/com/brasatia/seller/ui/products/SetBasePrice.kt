/*
 * Writes the base price text and clears its field error.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState

class SetBasePrice(
    private val basePrice: MutableState<String>,
    private val fieldErrors: MutableState<Map<String, String>>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        basePrice.value = text
        // Removing the "basePrice" key hides a stale validation message once the user edits, and a
        // missing key is a no-op.
        fieldErrors.value = fieldErrors.value - "basePrice"
    }
}
