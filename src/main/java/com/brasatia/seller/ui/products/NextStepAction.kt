/*
 * Moves the stepped product form forward one step, but only when the fields shown on the current
 * step pass validation. On each call it rebuilds a full draft from the shared form states through
 * productDraftOf, so prices are validated in US dollars whatever currency they were typed in. It
 * keeps only the errors that belong to the current step and publishes them in fieldErrors and
 * formMessage, which the form reads to highlight inputs.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.brasatia.seller.data.CurrencyDefinition
import com.brasatia.seller.data.SellerValidators

class NextStepAction(
    private val currentStep: MutableIntState,
    private val name: MutableState<String>,
    private val description: MutableState<String>,
    private val selectedFactoryId: MutableState<String>,
    private val basePrice: MutableState<String>,
    private val inputCurrency: MutableState<String>,
    private val supportedCurrencies: MutableState<List<CurrencyDefinition>>,
    private val bulkPrice: MutableState<String>,
    private val moq: MutableState<String>,
    private val uploadedImages: MutableState<List<String>>,
    private val reelVideosText: MutableState<String>,
    private val leadTimeDays: MutableState<String>,
    private val incoterm: MutableState<String>,
    private val paymentTerms: MutableState<String>,
    private val sampleAvailable: MutableState<Boolean>,
    private val samplePriceUsd: MutableState<String>,
    private val customization: MutableState<String>,
    private val supplierSku: MutableState<String>,
    private val packagingNotes: MutableState<String>,
    private val dispatchSlaDays: MutableState<String>,
    private val internalNotes: MutableState<String>,
    private val fieldErrors: MutableState<Map<String, String>>,
    private val formMessage: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val draft = productDraftOf(
            name, description, selectedFactoryId, basePrice, inputCurrency, supportedCurrencies,
            bulkPrice, moq, uploadedImages, reelVideosText, leadTimeDays, incoterm, paymentTerms,
            sampleAvailable, samplePriceUsd, customization, supplierSku, packagingNotes,
            dispatchSlaDays, internalNotes
        )
        // Only the fields shown on the current step can hold it back.
        val stepFields = productStepFields.getOrElse(currentStep.intValue) { emptySet() }
        // Steps past the end of productStepFields get an empty set and never block. For example,
        // on step 1 an invalid name is dropped here while an invalid moq stops the move.
        val errors = SellerValidators.validateProductDraft(draft).filter { it.field in stepFields }
        // The map is replaced, not merged, so errors left from an earlier attempt disappear once
        // they no longer apply.
        fieldErrors.value = errors.associate { it.field to it.message }
        if (errors.isEmpty()) {
            formMessage.value = ""
            // The step only advances when nothing on it failed; the message is cleared first so no
            // stale warning shows on the next step.
            currentStep.intValue += 1
        } else {
            formMessage.value = "Please fix the highlighted fields."
        }
    }
}
