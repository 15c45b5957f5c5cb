package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableIntState

class SkipStepAction(
    private val currentStep: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Moves on without validating, since the skippable step holds no required field.
        currentStep.intValue += 1
    }
}
