/*
 * Builds a product draft from the edit form's state holders when the submit control fires, and
 * validates it with SellerValidators. If validation fails, it writes per-field errors and a form
 * message back into holders the screen renders, and moves the step index to where the user can fix
 * the problem. If validation passes, it clears the message and hands the draft to the view model.
 * Nothing is saved until validation returns no errors.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.brasatia.seller.data.CurrencyDefinition
import com.brasatia.seller.data.SellerValidators

/**
 * Takes the screen's state objects rather than their values, so each invocation reads what the
 * user has entered up to that moment.
 */
class SubmitAction(
    private val viewModel: ProductEditViewModel,
    private val productId: String,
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
    private val currentStep: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional, so their order has to follow productDraftOf's parameter
        // list exactly.
        val draft = productDraftOf(
            name, description, selectedFactoryId, basePrice, inputCurrency, supportedCurrencies,
            bulkPrice, moq, uploadedImages, reelVideosText, leadTimeDays, incoterm, paymentTerms,
            sampleAvailable, samplePriceUsd, customization, supplierSku, packagingNotes,
            dispatchSlaDays, internalNotes
        )
        val errors = SellerValidators.validateProductDraft(draft)
        // Keys each error by its field name; if two errors share a field, associate keeps the
        // later message. On success this becomes an empty map, which removes highlights left by an
        // earlier failed attempt.
        fieldErrors.value = errors.associate { it.field to it.message }
        // productStepFields gives each step's field names in step order. For example, an error
        // only in a field of the third list sends the user to step 2. If no list names an erroring
        // field, indexOfFirst gives -1, which coerceAtLeast turns into step 0.
        if (errors.isNotEmpty()) {
            formMessage.value = "Please fix the highlighted fields."
            // Returns to the first step that shows an invalid field.
            currentStep.intValue = productStepFields
                .indexOfFirst { fields -> errors.any { it.field in fields } }
                .coerceAtLeast(0)
            return
        }
        // Removes a message left by an earlier failed attempt before the save starts.
        formMessage.value = ""
        // A blank id creates the product; any other id updates that product.
        viewModel.saveProduct(draft, productId.takeIf { it.isNotBlank() })
    }
}
