/*
 * Builds the view model for each seller screen by matching the requested class against a fixed
 * list, passing every one the same repository. The Android lifecycle library calls create with the
 * class it needs. The first branch whose view model type fits that class constructs a fresh
 * instance, so view models share data only through the repository. A class not in the list makes
 * create throw IllegalArgumentException rather than return anything.
 */
package com.brasatia.seller.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.ui.analytics.AnalyticsViewModel
import com.brasatia.seller.ui.auth.LoginViewModel
import com.brasatia.seller.ui.escrow.EscrowViewModel
import com.brasatia.seller.ui.factory.FactoryViewModel
import com.brasatia.seller.ui.home.DashboardViewModel
import com.brasatia.seller.ui.inventory.InventoryViewModel
import com.brasatia.seller.ui.logistics.LogisticsViewModel
import com.brasatia.seller.ui.notifications.NotificationsViewModel
import com.brasatia.seller.ui.onboarding.OnboardingViewModel
import com.brasatia.seller.ui.orders.OrderDetailViewModel
import com.brasatia.seller.ui.orders.OrdersViewModel
import com.brasatia.seller.ui.products.ProductEditViewModel
import com.brasatia.seller.ui.products.ProductViewModel
import com.brasatia.seller.ui.profile.KycViewModel
import com.brasatia.seller.ui.profile.ProfileViewModel
import com.brasatia.seller.ui.promotions.PromotionsViewModel
import com.brasatia.seller.ui.quality.QualityViewModel
import com.brasatia.seller.ui.support.SupportViewModel

/**
 * Keeps a single repository and hands it to every view model it creates; each view model listed
 * here takes that repository as its only constructor argument.
 */
class SellerViewModelFactory(
    private val repository: SellerRepository
) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked because the compiler cannot tie a branch's concrete type to T. It
     * holds because a branch is taken only when its type is T or a subtype of T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        when {
            // Branches are checked top to bottom, and isAssignableFrom is true when the listed
            // class equals modelClass or extends it. A request for a supertype shared by several
            // view models therefore gets the first listed match, here LoginViewModel.
            modelClass.isAssignableFrom(LoginViewModel::class.java)    -> LoginViewModel(repository) as T
            modelClass.isAssignableFrom(DashboardViewModel::class.java) -> DashboardViewModel(repository) as T
            modelClass.isAssignableFrom(ProductViewModel::class.java)  -> ProductViewModel(repository) as T
            modelClass.isAssignableFrom(ProductEditViewModel::class.java) -> ProductEditViewModel(repository) as T
            modelClass.isAssignableFrom(OrdersViewModel::class.java)     -> OrdersViewModel(repository) as T
            modelClass.isAssignableFrom(OrderDetailViewModel::class.java)-> OrderDetailViewModel(repository) as T
            modelClass.isAssignableFrom(LogisticsViewModel::class.java) -> LogisticsViewModel(repository) as T
            modelClass.isAssignableFrom(EscrowViewModel::class.java)    -> EscrowViewModel(repository) as T
            modelClass.isAssignableFrom(InventoryViewModel::class.java) -> InventoryViewModel(repository) as T
            modelClass.isAssignableFrom(NotificationsViewModel::class.java)-> NotificationsViewModel(repository)as T
            modelClass.isAssignableFrom(AnalyticsViewModel::class.java) -> AnalyticsViewModel(repository) as T
            modelClass.isAssignableFrom(QualityViewModel::class.java)   -> QualityViewModel(repository)   as T
            modelClass.isAssignableFrom(PromotionsViewModel::class.java)-> PromotionsViewModel(repository)as T
            modelClass.isAssignableFrom(SupportViewModel::class.java)  -> SupportViewModel(repository)  as T
            modelClass.isAssignableFrom(ProfileViewModel::class.java)  -> ProfileViewModel(repository)  as T
            modelClass.isAssignableFrom(KycViewModel::class.java)      -> KycViewModel(repository)       as T
            modelClass.isAssignableFrom(FactoryViewModel::class.java)  -> FactoryViewModel(repository)  as T
            // This is the last known branch; any other class falls through to the else, which
            // throws instead of returning a value.
            modelClass.isAssignableFrom(OnboardingViewModel::class.java) -> OnboardingViewModel(repository) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
}
