/*
 * Models the onboarding screen as loading, loaded steps with their progress, or a failure carrying
 * a message.
 */
package com.brasatia.seller.ui.onboarding

sealed interface OnboardingUiState {
    data object Loading : OnboardingUiState
    data class Success(
        val steps: List<OnboardingStepStatus>,
        val progressPercentage: Int,
        val companyName: String,
        val isAllCompleted: Boolean
    ) : OnboardingUiState
    data class Error(val message: String) : OnboardingUiState
}
