/*
 * Stores the chosen factory id in shared state, overwriting any earlier selection without checking
 * it.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState

class SelectFactoryId(
    private val selectedFactoryId: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(factoryId: String) {
        selectedFactoryId.value = factoryId
    }
}
