package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState
import com.brasatia.seller.data.CurrencyDefinition
import com.brasatia.seller.data.ProductDraft
import java.math.BigDecimal
import java.math.RoundingMode

/** Draft fields checked on each step of the form, by step index; later steps check none. */
internal val productStepFields = listOf(setOf("name", "description"), setOf("basePrice", "bulkPrice", "moq"))

/** Reel videos are kept as text, one url per line; blank lines and repeats are dropped. */
internal fun parseReelVideos(text: String): List<String> =
    text.lines().map { it.trim() }.filter { it.isNotBlank() }.distinct()

internal fun parseReelVideos(reelVideosText: MutableState<String>): List<String> = parseReelVideos(reelVideosText.value)

/** Moves one image to another position; indexes outside the list leave it unchanged. */
internal fun moveUploadedImage(uploadedImages: MutableState<List<String>>, fromIndex: Int, toIndex: Int) {
    val images = uploadedImages.value.toMutableList()
    if (fromIndex !in images.indices || toIndex !in images.indices) return
    images.add(toIndex, images.removeAt(fromIndex))
    uploadedImages.value = images
}

private fun List<CurrencyDefinition>.rateOf(code: String): Double =
    firstOrNull { it.code == code }?.rate?.takeIf { it > 0.0 } ?: 1.0

private fun amountText(amount: Double, precision: Int): String =
    BigDecimal(amount).setScale(precision.coerceAtLeast(0), RoundingMode.HALF_UP).toPlainString()

/**
 * Switches the currency the prices are typed in, converting the typed amounts so they keep their
 * value. Rates are units of the currency per US dollar; text that is not a number stays as typed.
 */
internal fun changeInputCurrency(
    basePrice: MutableState<String>,
    inputCurrency: MutableState<String>,
    supportedCurrencies: MutableState<List<CurrencyDefinition>>,
    bulkPrice: MutableState<String>,
    samplePriceUsd: MutableState<String>,
    code: String,
) {
    val currencies = supportedCurrencies.value
    val target = currencies.firstOrNull { it.code == code } ?: return
    val factor = target.rate.takeIf { it > 0.0 }?.div(currencies.rateOf(inputCurrency.value)) ?: return
    listOf(basePrice, bulkPrice, samplePriceUsd).forEach { price ->
        price.value.trim().toDoubleOrNull()?.let { price.value = amountText(it * factor, target.precision) }
    }
    inputCurrency.value = code
}

/** Prices typed in another currency are sent in US dollars, the currency of the product record. */
private fun usdText(text: String, rate: Double): String {
    val amount = text.trim().toDoubleOrNull()
    if (amount == null || rate == 1.0) return text.trim()
    return BigDecimal(amount / rate).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}

/** The draft the form's fields describe, with prices in US dollars. */
internal fun productDraftOf(
    name: MutableState<String>,
    description: MutableState<String>,
    selectedFactoryId: MutableState<String>,
    basePrice: MutableState<String>,
    inputCurrency: MutableState<String>,
    supportedCurrencies: MutableState<List<CurrencyDefinition>>,
    bulkPrice: MutableState<String>,
    moq: MutableState<String>,
    uploadedImages: MutableState<List<String>>,
    reelVideosText: MutableState<String>,
    leadTimeDays: MutableState<String>,
    incoterm: MutableState<String>,
    paymentTerms: MutableState<String>,
    sampleAvailable: MutableState<Boolean>,
    samplePriceUsd: MutableState<String>,
    customization: MutableState<String>,
    supplierSku: MutableState<String>,
    packagingNotes: MutableState<String>,
    dispatchSlaDays: MutableState<String>,
    internalNotes: MutableState<String>,
): ProductDraft {
    val rate = supportedCurrencies.value.rateOf(inputCurrency.value)
    return ProductDraft(
        name = name.value,
        description = description.value,
        factoryId = selectedFactoryId.value,
        basePrice = usdText(basePrice.value, rate),
        bulkPrice = usdText(bulkPrice.value, rate),
        moq = moq.value.trim(),
        images = uploadedImages.value,
        reelVideos = parseReelVideos(reelVideosText),
        leadTimeDays = leadTimeDays.value.trim(),
        incoterm = incoterm.value,
        paymentTerms = paymentTerms.value,
        sampleAvailable = sampleAvailable.value,
        samplePriceUsd = if (sampleAvailable.value) usdText(samplePriceUsd.value, rate) else "",
        customization = customization.value,
        supplierSku = supplierSku.value,
        packagingNotes = packagingNotes.value,
        dispatchSlaDays = dispatchSlaDays.value.trim(),
        internalNotes = internalNotes.value
    )
}
