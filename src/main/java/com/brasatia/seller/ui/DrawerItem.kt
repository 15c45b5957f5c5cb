/*
 * One drawer entry: a route string, a visible label and a vector icon.
 */
package com.brasatia.seller.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class DrawerItem(
    val route: String,
    val label: String,
    val icon: ImageVector
)
