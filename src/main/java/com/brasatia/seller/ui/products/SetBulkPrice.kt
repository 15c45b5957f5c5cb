/*
 * Writes the bulk price text and clears its field error.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState

class SetBulkPrice(
    private val bulkPrice: MutableState<String>,
    private val fieldErrors: MutableState<Map<String, String>>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        bulkPrice.value = text
        // Removing the "bulkPrice" key hides a stale message once the user edits, and a missing
        // key is a no-op.
        fieldErrors.value = fieldErrors.value - "bulkPrice"
    }
}
