/*
 * Adapts a currency change to a one-argument callback. It forwards the chosen code, together with
 * the price, currency and supported-currency states, to changeInputCurrency, which does the actual
 * work.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState
import com.brasatia.seller.data.CurrencyDefinition

class ChangeCurrency(
    private val basePrice: MutableState<String>,
    private val inputCurrency: MutableState<String>,
    private val supportedCurrencies: MutableState<List<CurrencyDefinition>>,
    private val bulkPrice: MutableState<String>,
    private val samplePriceUsd: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(code: String) {
        changeInputCurrency(basePrice, inputCurrency, supportedCurrencies, bulkPrice, samplePriceUsd, code)
    }
}
