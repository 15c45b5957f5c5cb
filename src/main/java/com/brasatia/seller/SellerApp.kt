package com.brasatia.seller

// TEMPORARY placeholder so the app compiles while the app-start issue is open.
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun SellerApp() {
    Text("SellerApp placeholder")
}
