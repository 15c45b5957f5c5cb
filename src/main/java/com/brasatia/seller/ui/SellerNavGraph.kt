/*
 * Registers the seller app's screens as string routes in a Compose navigation graph. The one
 * extension function, sellerNavGraph, runs inside a NavHost builder and maps each route to a
 * screen composable. Most screens get the shared view-model factory and nav controller, so each
 * builds its own view model and moves to other screens by route name. Two routes carry a string
 * path argument, and the route strings here must match those passed to navigate elsewhere.
 */
package com.brasatia.seller.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.ui.analytics.AnalyticsScreen
import com.brasatia.seller.ui.auth.LoginEmailScreen
import com.brasatia.seller.ui.auth.LoginOtpScreen
import com.brasatia.seller.ui.auth.RegisterScreen
import com.brasatia.seller.ui.escrow.EscrowScreen
import com.brasatia.seller.ui.factory.FactoriesScreen
import com.brasatia.seller.ui.files.FilesScreen
import com.brasatia.seller.ui.home.DashboardScreen
import com.brasatia.seller.ui.inventory.InventoryScreen
import com.brasatia.seller.ui.logistics.LogisticsScreen
import com.brasatia.seller.ui.notifications.NotificationsScreen
import com.brasatia.seller.ui.orders.OrderDetailScreen
import com.brasatia.seller.ui.orders.OrdersScreen
import com.brasatia.seller.ui.products.ProductEditByIdScreen
import com.brasatia.seller.ui.products.ProductEditScreen
import com.brasatia.seller.ui.products.ProductsScreen
import com.brasatia.seller.ui.profile.KycScreen
import com.brasatia.seller.ui.profile.ProfileScreen
import com.brasatia.seller.ui.promotions.PromotionsScreen
import com.brasatia.seller.ui.quality.QualityScreen
import com.brasatia.seller.ui.support.SupportScreen

/**
 * Being an extension on NavGraphBuilder, this adds destinations only when called within a NavHost
 * builder lambda, and that caller picks the start destination; all destinations share the same
 * factory, controller and repository instances.
 */
fun NavGraphBuilder.sellerNavGraph(
    factory: SellerViewModelFactory,
    navController: NavHostController,
    repository: SellerRepository
) {
    // Each composable call adds one destination; navigating to a route string that is not
    // registered here throws at runtime.
    composable(route = "login_email") {
        LoginEmailScreen(factory = factory, navController = navController)
    }
    composable(route = "register") {
        RegisterScreen(factory = factory, navController = navController)
    }
    composable(route = "login_otp") {
        LoginOtpScreen(factory = factory, navController = navController)
    }
    composable(route = "dashboard") {
        DashboardScreen(factory = factory, navController = navController)
    }
    composable(route = "products") {
        ProductsScreen(factory = factory, navController = navController)
    }
    // This plain route and "product_edit/{productId}" are separate destinations: navigating to
    // "product_edit" matches only this one, while "product_edit/abc" matches the pattern below
    // with productId set to "abc".
    composable(route = "product_edit") {
        ProductEditScreen(factory = factory, navController = navController)
    }
    // The back stack entry passed to the lambda is ignored, so the id is not handed to the screen
    // as a parameter and reaches it only through the navigation arguments.
    composable(route = "product_edit/{productId}", arguments = listOf(navArgument("productId") { type = NavType.StringType })) {
        ProductEditByIdScreen(factory = factory, navController = navController)
    }
    composable(route = "orders") {
        OrdersScreen(factory = factory, navController = navController)
    }
    composable(route = "logistics") {
        LogisticsScreen(factory = factory, navController = navController)
    }
    // Same pattern as the product route: navigating to "order_detail/42" yields orderId "42" as a
    // string, not a number.
    composable(route = "order_detail/{orderId}", arguments = listOf(navArgument("orderId") { type = NavType.StringType })) {
        OrderDetailScreen(factory = factory, navController = navController)
    }
    composable(route = "escrow") {
        EscrowScreen(factory = factory, navController = navController)
    }
    composable(route = "inventory") {
        InventoryScreen(factory = factory, navController = navController)
    }
    composable(route = "notifications") {
        NotificationsScreen(factory = factory, navController = navController)
    }
    composable(route = "analytics") {
        AnalyticsScreen(factory = factory, navController = navController)
    }
    composable(route = "quality") {
        QualityScreen(factory = factory, navController = navController)
    }
    composable(route = "promotions") {
        PromotionsScreen(factory = factory, navController = navController)
    }
    composable(route = "support") {
        SupportScreen(factory = factory, navController = navController)
    }
    // FactoriesScreen is given no nav controller from here, unlike its neighbours.
    composable(route = "factories") {
        FactoriesScreen(factory = factory)
    }
    // FilesScreen takes the repository directly instead of the view-model factory the other
    // screens use.
    composable(route = "files") {
        FilesScreen(repository)
    }
    composable(route = "profile") {
        ProfileScreen(factory = factory, navController = navController)
    }
    composable(route = "kyc") {
        KycScreen(factory = factory, navController = navController)
    }
}
