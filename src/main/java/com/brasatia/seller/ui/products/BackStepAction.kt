package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableIntState

class BackStepAction(
    private val onNavigateBack: () -> Unit,
    private val currentStep: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Later steps return to the one before; the first step leaves the form.
        if (currentStep.intValue > 0) currentStep.intValue -= 1 else onNavigateBack()
    }
}
