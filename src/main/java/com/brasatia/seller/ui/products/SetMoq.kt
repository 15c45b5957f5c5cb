/*
 * Writes the moq text and clears its field error.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState

class SetMoq(
    private val moq: MutableState<String>,
    private val fieldErrors: MutableState<Map<String, String>>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        moq.value = text
        // Dropping the "moq" key removes any stale message, and an absent key leaves the map as it
        // is.
        fieldErrors.value = fieldErrors.value - "moq"
    }
}
