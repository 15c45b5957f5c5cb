/*
 * Builds one merged notification list for the current seller and exposes it as a StateFlow.
 * Construction triggers the first load, and loadNotifications can be called again to refresh. Each
 * load reads the seller from the session, sets Loading, then fetches overview, support and quality
 * data in a coroutine and maps them into SellerNotificationItem entries.
 */
package com.brasatia.seller.ui.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class NotificationsViewModel(
    private val repository: SellerRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<NotificationsUiState>(NotificationsUiState.Loading)
    val uiState: StateFlow<NotificationsUiState> = _uiState

    init {
        loadNotifications()
    }

    fun loadNotifications() {
        // Without a session the state becomes Error and no coroutine is launched; this happens
        // before Loading is set, so that path never passes through Loading.
        val sellerId = repository.currentSession()?.sellerId ?: run {
            _uiState.value = NotificationsUiState.Error("No active seller session.")
            return
        }
        _uiState.value = NotificationsUiState.Loading
        viewModelScope.launch {
            try {
                // The three calls run one after another; if any throws, the catch publishes Error
                // instead, so no partial list is shown.
                val overview = repository.getOverview(sellerId)
                val supportTickets = repository.getSupport(sellerId)
                val quality = repository.getQuality(sellerId)

                val items = mutableListOf<SellerNotificationItem>()

                // Alerts have no id of their own, so their position is used: the third alert
                // becomes "overview-2".
                overview.alerts.forEachIndexed { index, alert ->
                    items.add(
                        SellerNotificationItem(
                            id = "overview-$index",
                            title = alert.label,
                            detail = alert.detail,
                            kind = "Overview"
                        )
                    )
                }

                supportTickets.forEach { ticket ->
                    items.add(
                        SellerNotificationItem(
                            id = ticket.id,
                            title = ticket.subject,
                            detail = "Status: ${ticket.status}",
                            kind = "Support"
                        )
                    )
                }

                quality.issues.forEach { issue ->
                    items.add(
                        SellerNotificationItem(
                            id = issue.id,
                            title = issue.title,
                            detail = "${issue.severity} severity • ${issue.status}",
                            kind = "Quality"
                        )
                    )
                }

                // Items are ordered alerts, then tickets, then quality issues; an empty result is
                // still Success with an empty list.
                _uiState.value = NotificationsUiState.Success(items)
            } catch (exception: Exception) {
                _uiState.value = NotificationsUiState.Error(
                    exception.message ?: "Failed to load notifications"
                )
            }
        }
    }
}
