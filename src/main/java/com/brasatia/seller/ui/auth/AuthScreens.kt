package com.brasatia.seller.ui.auth

// TEMPORARY placeholder so the app compiles while its issue is open; replaced by the real screen.
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.ui.SellerViewModelFactory

@Composable
fun LoginEmailScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    Text("LoginEmailScreen placeholder")
}

@Composable
fun RegisterScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    Text("RegisterScreen placeholder")
}

@Composable
fun LoginOtpScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    Text("LoginOtpScreen placeholder")
}
