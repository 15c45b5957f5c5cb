/*
 * Groups drawer entries under one title, keeping the items in the given list order.
 */
package com.brasatia.seller.ui

data class DrawerCategory(
    val title: String,
    val items: List<DrawerItem>
)
