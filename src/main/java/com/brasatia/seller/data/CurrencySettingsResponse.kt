/*
 * Decodes currency settings; missing fields default to USD and no supported currencies.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class CurrencySettingsResponse(
    val baseCurrency: String = "USD",
    val supportedCurrencies: List<CurrencyDefinition> = emptyList()
)
