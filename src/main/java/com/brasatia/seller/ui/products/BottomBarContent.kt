/*
 * Renders the bottom navigation bar of a multi-step product form: a back button on the left and,
 * on the right, an optional skip button plus either a next or a submit button. Which buttons
 * appear depends on the shared currentStep counter compared against totalSteps. Click handling is
 * handed to action objects that receive the form's MutableState holders, so this composable only
 * chooses which actions to show and wires them to buttons. Every button is disabled while isBusy
 * is true.
 */
package com.brasatia.seller.ui.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brasatia.seller.R
import com.brasatia.seller.data.CurrencyDefinition

@Composable
internal fun RowScope.BottomBarContent(
    onNavigateBack: () -> Unit,
    isBusy: Boolean,
    currentStep: MutableIntState,
    totalSteps: Int,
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
    fieldErrors: MutableState<Map<String, String>>,
    formMessage: MutableState<String>,
    viewModel: ProductEditViewModel,
    productId: String,
    uiState: State<ProductEditState>
) {
    // SpaceBetween pushes the back button to the start edge and the right-hand button group to the
    // end edge of the full-width row.
    Row(
        modifier            = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment   = Alignment.CenterVertically
    ) {
        // The back action is remembered and rebuilt only when onNavigateBack changes. Its label
        // uses pedit_back from step 1 onward and btn_back on step 0.
        OutlinedButton(
            onClick = remember(onNavigateBack) { BackStepAction(onNavigateBack, currentStep) },
            enabled = !isBusy
        ) { Text(stringResource(if (currentStep.intValue > 0) R.string.pedit_back else R.string.btn_back)) }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // Skip button — shown on step 2 only
            if (currentStep.intValue == 2) {
                // Unkeyed remember keeps the first SkipStepAction while step 2 stays in
                // composition. A new one is created when the step changes away and later comes
                // back to 2.
                TextButton(
                    onClick = remember { SkipStepAction(currentStep) },
                    enabled = !isBusy
                ) {
                    Text(
                        text  = stringResource(R.string.product_create_skip),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // With totalSteps = 4, steps 0 to 2 show Next and step 3 shows Submit. Any step at or
            // above totalSteps - 1 also takes the Submit branch.
            if (currentStep.intValue < totalSteps - 1) {
                // Remembered without keys, so the action built on first entry keeps its original
                // state holder references until this branch leaves composition. Different holders
                // passed in later would not reach it.
                val nextAction = remember {
                    NextStepAction(
                        currentStep, name, description, selectedFactoryId, basePrice,
                        inputCurrency, supportedCurrencies, bulkPrice, moq, uploadedImages,
                        reelVideosText, leadTimeDays, incoterm, paymentTerms, sampleAvailable,
                        samplePriceUsd, customization, supplierSku, packagingNotes, dispatchSlaDays,
                        internalNotes, fieldErrors, formMessage
                    )
                }
                Button(
                    onClick = nextAction,
                    enabled = !isBusy
                ) {
                    Text(stringResource(R.string.product_create_next))
                }
            } else {
                // Not remembered, so a new SubmitAction is built on every recomposition of the
                // last step, always with the current viewModel and productId.
                val submitAction = SubmitAction(
                    viewModel, productId, name, description, selectedFactoryId, basePrice,
                    inputCurrency, supportedCurrencies, bulkPrice, moq, uploadedImages,
                    reelVideosText, leadTimeDays, incoterm, paymentTerms, sampleAvailable,
                    samplePriceUsd, customization, supplierSku, packagingNotes, dispatchSlaDays,
                    internalNotes, fieldErrors, formMessage, currentStep
                )
                Button(
                    onClick = submitAction,
                    enabled = !isBusy
                ) {
                    SubmitLabel(uiState = uiState)
                }
            }
        }
    }
}
