/*
 * Holds one menu entry: a label, a value text, a vector icon and its click callback.
 */
package com.brasatia.seller.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

data class DashboardMenuAction(
    val label: String,
    val value: String,
    val icon: ImageVector,
    val onClick: () -> Unit
)
