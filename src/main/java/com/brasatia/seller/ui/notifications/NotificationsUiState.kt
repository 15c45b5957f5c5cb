/*
 * Notifications screen states: Loading, Error with a message, or Success with the merged items.
 */
package com.brasatia.seller.ui.notifications

sealed class NotificationsUiState {
    object Loading : NotificationsUiState()
    data class Error(val message: String) : NotificationsUiState()
    data class Success(val items: List<SellerNotificationItem>) : NotificationsUiState()
}
