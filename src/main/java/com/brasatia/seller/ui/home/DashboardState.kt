/*
 * Models the dashboard's three states: loading, a loaded seller overview, or an error message.
 */
package com.brasatia.seller.ui.home

import com.brasatia.seller.data.SellerOverview

sealed class DashboardState {
    object Loading : DashboardState()
    data class Success(val overview: SellerOverview) : DashboardState()
    data class Error(val message: String) : DashboardState()
}
