/*
 * Groups the name, icon and two colors used to style one product category.
 */
package com.brasatia.seller.ui.products

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ProductCategoryStyle(
    val categoryName: String,
    val icon: ImageVector,
    val primaryColor: Color,
    val secondaryColor: Color
)
