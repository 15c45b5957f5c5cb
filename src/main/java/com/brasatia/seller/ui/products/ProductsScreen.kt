/*
 * Shows the seller's products as a list of cards and provides the entry points to the product
 * form. ProductsScreen collects ProductViewModel's list state and shows a loading pane, an error
 * pane with retry, an empty message, or a LazyColumn of product cards. Tapping a card opens
 * "product_edit/<id>", and the add button opens "product_edit". Both edit entry points hand off to
 * ProductForm, one with a blank id to create and the other with the id read from the back stack
 * entry. The thumbnail and status styling defined here are reused by the form's media step.
 */
package com.brasatia.seller.ui.products

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.SubcomposeAsyncImage
import com.brasatia.seller.data.SellerProductSummary
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.AppBarNavigationIcon
import com.brasatia.seller.ui.components.ErrorPane
import com.brasatia.seller.ui.components.LoadingPane
import java.util.Locale

/** Backend-served media ("/media/...") is joined to the base URL; full urls stay as they are. */
internal fun mediaUrl(baseUrl: String, url: String): String =
    if (url.startsWith("/")) baseUrl.trimEnd('/') + url else url

/**
 * Statuses are matched case-insensitively. Any status not listed, including the empty string
 * passed by the media step, gets the cart style, and the label keeps the status text as given.
 */
internal fun productStyle(status: String): ProductCategoryStyle = when (status.uppercase()) {
    "ACTIVE", "LIVE", "APPROVED" -> ProductCategoryStyle(status, Icons.Default.CheckCircle, Color(0xFF10B981), Color(0xFFD1FAE5))
    "DRAFT", "PENDING", "PENDING_REVIEW" -> ProductCategoryStyle(status, Icons.Default.Edit, Color(0xFFF59E0B), Color(0xFFFEF3C7))
    else -> ProductCategoryStyle(status, Icons.Default.ShoppingCart, Color(0xFF6366F1), Color(0xFFE0E7FF))
}

/**
 * Locale.US always gives a point as the decimal separator with two decimals, for example 12.5
 * becomes "$12.50".
 */
private fun money(value: Double) = "$" + String.format(Locale.US, "%.2f", value)

@Composable
internal fun ProductThumbnail(url: String, baseUrl: String, style: ProductCategoryStyle, size: Dp, description: String?) {
    // One modifier serves the image and its placeholder, so loading, failure and success all take
    // the same clipped size.
    val modifier = Modifier.size(size).clip(RoundedCornerShape(10.dp))
    val placeholder = @Composable {
        Box(modifier.background(style.secondaryColor), contentAlignment = Alignment.Center) {
            Icon(style.icon, contentDescription = description, tint = style.primaryColor)
        }
    }
    // A blank url shows the placeholder without starting an image request.
    if (url.isBlank()) {
        placeholder()
    } else {
        // mediaUrl joins backend paths to the base URL with a single slash, whether or not the
        // base ends in one.
        SubcomposeAsyncImage(
            model = mediaUrl(baseUrl, url),
            contentDescription = description,
            modifier = modifier,
            contentScale = ContentScale.Crop,
            loading = { placeholder() },
            error = { placeholder() },
            success = productThumbnailContent
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductsScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: ProductViewModel = viewModel(factory = factory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Products", fontWeight = FontWeight.Bold) },
                navigationIcon = { AppBarNavigationIcon(onNavigateBack = { navController.popBackStack() }) }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { navController.navigate("product_edit") }) {
                Icon(Icons.Default.Add, contentDescription = "Add product")
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Each list state maps to one pane, and an error pane's retry calls loadProducts
            // again.
            when (val state = uiState) {
                is ProductListState.Loading -> LoadingPane(Modifier.fillMaxSize())
                is ProductListState.Error -> ErrorPane(state.message, Modifier.fillMaxSize(), viewModel::loadProducts)
                is ProductListState.Success -> if (state.products.isEmpty()) {
                    Text("No products yet.", Modifier.align(Alignment.Center))
                } else {
                    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Rows are keyed by product id, so items keep their identity when the list
                        // reloads or reorders.
                        items(state.products, key = { it.id }) { product ->
                            ProductCard(product, state.baseUrl) { navController.navigate("product_edit/${product.id}") }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ProductCard(product: SellerProductSummary, baseUrl: String, onClick: () -> Unit) {
    // The style is recomputed only when this card's status changes.
    val style = remember(product.status) { productStyle(product.status) }
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The first entry of the image list is preferred, falling back to the single image
            // field. A blank result shows the status-coloured placeholder.
            ProductThumbnail(product.images.firstOrNull() ?: product.image, baseUrl, style, 64.dp, product.name)
            Column(Modifier.weight(1f)) {
                Text(product.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                AssistChip(
                    onClick = EmptyAction,
                    label = { Text(product.status) },
                    leadingIcon = { Icon(style.icon, contentDescription = null, tint = style.primaryColor) }
                )
                Text("Base ${money(product.soloPrice)} · Bulk ${money(product.groupPrice)}", style = MaterialTheme.typography.bodyMedium)
                Text("MOQ ${product.moq}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable
fun ProductEditScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    // A blank id makes ProductForm treat this as a new product.
    ProductForm(factory, navController, productId = "")
}

@Composable
fun ProductEditByIdScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    // Read once, while this screen's entry is the current one.
    val productId = remember { navController.currentBackStackEntry?.arguments?.getString("productId").orEmpty() }
    // A missing argument gives an empty id, which ProductForm treats as creating a product.
    ProductForm(factory, navController, productId)
}
