package com.brasatia.seller

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Factory
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.brasatia.seller.ui.DrawerCategory
import com.brasatia.seller.ui.DrawerItem
import com.brasatia.seller.ui.SellerDestinations
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.sellerNavGraph
import kotlinx.coroutines.launch

/** Opens the app's navigation drawer; null where no drawer hosts the screen (e.g. a bare NavHost). */
val LocalOpenDrawer = staticCompositionLocalOf<(() -> Unit)?> { null }

private val authRoutes = setOf(SellerDestinations.LOGIN_EMAIL, SellerDestinations.REGISTER, SellerDestinations.LOGIN_OTP)

private val drawerCategories = listOf(
    DrawerCategory("Overview", listOf(
        DrawerItem(SellerDestinations.DASHBOARD, "Dashboard", Icons.Default.Dashboard),
        DrawerItem(SellerDestinations.NOTIFICATIONS, "Notifications", Icons.Default.Notifications),
        DrawerItem(SellerDestinations.ANALYTICS, "Analytics", Icons.Default.BarChart),
    )),
    DrawerCategory("Catalog", listOf(
        DrawerItem(SellerDestinations.PRODUCTS, "Products", Icons.Default.Store),
        DrawerItem(SellerDestinations.PRODUCT_EDIT, "New product", Icons.Default.AddBox),
        DrawerItem(SellerDestinations.INVENTORY, "Inventory", Icons.Default.Inventory),
        DrawerItem(SellerDestinations.QUALITY, "Quality", Icons.Default.WorkspacePremium),
        DrawerItem(SellerDestinations.PROMOTIONS, "Promotions", Icons.Default.LocalOffer),
    )),
    DrawerCategory("Fulfilment", listOf(
        DrawerItem(SellerDestinations.ORDERS, "Orders", Icons.AutoMirrored.Filled.ReceiptLong),
        DrawerItem(SellerDestinations.LOGISTICS, "Logistics", Icons.Default.LocalShipping),
        DrawerItem(SellerDestinations.ESCROW, "Escrow & payouts", Icons.Default.AccountBalanceWallet),
    )),
    DrawerCategory("Account", listOf(
        DrawerItem(SellerDestinations.PROFILE, "Profile", Icons.Default.Person),
        DrawerItem(SellerDestinations.KYC, "KYC verification", Icons.Default.VerifiedUser),
        DrawerItem(SellerDestinations.FACTORIES, "Factories", Icons.Default.Factory),
        DrawerItem(SellerDestinations.FILES, "Files", Icons.Default.Folder),
        DrawerItem(SellerDestinations.SUPPORT, "Support", Icons.Default.SupportAgent),
    )),
)

@Composable
fun SellerApp() {
    val repository = (LocalContext.current.applicationContext as SellerApplication).repository
    val factory = remember(repository) { SellerViewModelFactory(repository) }
    val navController = rememberNavController()
    val start = remember {
        if (repository.currentSession() != null) SellerDestinations.DASHBOARD else SellerDestinations.LOGIN_EMAIL
    }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    val signedIn = currentRoute != null && currentRoute !in authRoutes

    fun open(route: String) {
        scope.launch { drawerState.close() }
        if (route != currentRoute) {
            navController.navigate(route) {
                popUpTo(SellerDestinations.DASHBOARD)
                launchSingleTop = true
            }
        }
    }

    MaterialTheme {
        ModalNavigationDrawer(
            drawerState = drawerState,
            gesturesEnabled = signedIn,
            drawerContent = {
                ModalDrawerSheet(Modifier.verticalScroll(rememberScrollState())) {
                    Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        Image(painterResource(R.drawable.infiniti_logo), null, Modifier.size(36.dp))
                        Text("Infiniti Seller", Modifier.padding(start = 12.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    }
                    drawerCategories.forEach { category ->
                        Text(
                            category.title,
                            Modifier.padding(horizontal = 28.dp, vertical = 8.dp),
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.primary
                        )
                        category.items.forEach { item ->
                            NavigationDrawerItem(
                                label = { Text(item.label) },
                                icon = { Icon(item.icon, null) },
                                selected = item.route == currentRoute,
                                onClick = { open(item.route) },
                                modifier = Modifier.padding(horizontal = 12.dp)
                            )
                        }
                    }
                }
            }
        ) {
            CompositionLocalProvider(LocalOpenDrawer provides { scope.launch { drawerState.open() } }) {
                NavHost(navController = navController, startDestination = start) {
                    sellerNavGraph(factory, navController, repository)
                }
            }
        }
    }
}
