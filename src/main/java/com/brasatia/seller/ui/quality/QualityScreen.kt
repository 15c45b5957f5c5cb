package com.brasatia.seller.ui.quality

// TEMPORARY placeholder so the app compiles while its issue is open; replaced by the real screen.
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.ui.SellerViewModelFactory

@Composable
fun QualityScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    Text("QualityScreen placeholder")
}
