/*
 * Holds one onboarding step's position, text, completion flag and navigation route.
 */
package com.brasatia.seller.ui.onboarding

data class OnboardingStepStatus(
    val stepIndex: Int,
    val title: String,
    val description: String,
    val isCompleted: Boolean,
    val route: String
)
