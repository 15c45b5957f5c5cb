/*
 * Builds the seller's five-step onboarding checklist and publishes it as UI state. loadOnboarding
 * reads the current session, fetches profile, stores, KYC, products and payouts from the
 * repository in order, derives a completion flag for each step, then emits Success with a
 * percentage. Each fetch is wrapped separately, so one failing call only leaves its step
 * incomplete rather than failing the screen. The public loadOnboarding can be called again to
 * refresh the state.
 */
package com.brasatia.seller.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnboardingViewModel(private val repository: SellerRepository) : ViewModel() {
    /**
     * Starts as Loading so observers have a value before the first load finishes.
     */
    private val _uiState = MutableStateFlow<OnboardingUiState>(OnboardingUiState.Loading)
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    init {
        loadOnboarding()
    }

    fun loadOnboarding() {
        val session = repository.currentSession()
        val userId = session?.userId
        val sellerId = session?.sellerId

        // A missing or blank user id stops here with Error and launches nothing. A blank seller id
        // does not stop the load; it only skips the seller-scoped fetches, so KYC, product and
        // payout steps count as incomplete.
        if (userId.isNullOrBlank()) {
            _uiState.value = OnboardingUiState.Error("User session not found.")
            return
        }

        viewModelScope.launch {
            // Resets to Loading so a repeated call shows progress again instead of the previous
            // result.
            _uiState.value = OnboardingUiState.Loading

            try {
                // A failed fetch becomes null or an empty list instead of throwing.
                val profile = runCatching { repository.getAgentProfile(userId) }.getOrNull()
                val stores = runCatching { repository.getStores(userId) }.getOrNull() ?: emptyList()
                val kyc = if (sellerId.isNullOrBlank()) null else runCatching { repository.getKyc(sellerId) }.getOrNull()
                val products = if (sellerId.isNullOrBlank()) emptyList() else runCatching { repository.listProducts(sellerId) }.getOrNull() ?: emptyList()
                val payouts = if (sellerId.isNullOrBlank()) null else runCatching { repository.getPayouts(sellerId) }.getOrNull()

                // Both full name and phone must be non-blank; a null profile makes this false.
                val profileReady = !profile?.fullName.isNullOrBlank() && !profile?.phone.isNullOrBlank()
                val storeCreated = stores.isNotEmpty()
                // A null kyc gives false on both sides, because a null status never equals
                // "VERIFIED".
                val kycReady = kyc?.submitted == true || kyc?.status.equals("VERIFIED", ignoreCase = true)
                val productListed = products.isNotEmpty()
                // Null payouts, summary or balance compare as null, not false, so the step counts
                // as set up only when a non-NaN balance is present.
                val payoutConfigured = payouts?.summary?.availableBalance?.isNaN() == false

                val steps = listOf(
                    OnboardingStepStatus(
                        stepIndex = 1,
                        title = "Complete Seller Profile",
                        description = "Set your company name, operating region, and contact details.",
                        isCompleted = profileReady,
                        route = "profile",
                    ),
                    OnboardingStepStatus(
                        stepIndex = 2,
                        title = "Create Factory & Store",
                        description = "Register your manufacturing facility, MOQ capabilities, and warehouse location.",
                        isCompleted = storeCreated,
                        route = "factories",
                    ),
                    OnboardingStepStatus(
                        stepIndex = 3,
                        title = "Submit KYC Compliance",
                        description = "Upload business registration or government ID for verification.",
                        isCompleted = kycReady,
                        route = "kyc",
                    ),
                    OnboardingStepStatus(
                        stepIndex = 4,
                        title = "List Your First Wholesale Product",
                        description = "Add wholesale tiers, MOQ, product media reels, and specs.",
                        isCompleted = productListed,
                        route = "product_edit",
                    ),
                    OnboardingStepStatus(
                        stepIndex = 5,
                        title = "Set Up Payout Bank Method",
                        description = "Connect your bank account or crypto wallet for automated settlements.",
                        isCompleted = payoutConfigured,
                        route = "escrow",
                    )
                )

                val completedCount = steps.count { it.isCompleted }
                // Integer division, for example 3 of 5 completed gives 300 / 5 = 60.
                val completionPercentage = (completedCount * 100) / steps.size

                // A missing profile name shows "Seller".
                _uiState.value = OnboardingUiState.Success(
                    steps = steps,
                    progressPercentage = completionPercentage,
                    companyName = profile?.fullName ?: "Seller",
                    isAllCompleted = completedCount == steps.size
                )

            } catch (e: Exception) {
                // Catches failures that the per-call runCatching wrappers do not absorb, and falls
                // back to a generic message when the exception has none.
                _uiState.value = OnboardingUiState.Error(e.message ?: "Unable to load onboarding steps.")
            }
        }
    }
}
