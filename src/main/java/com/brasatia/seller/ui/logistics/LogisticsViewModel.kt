/*
 * Loads a seller's logistics requests, orders, shipments and agent logistics data from
 * SellerRepository into one screen state, and runs seller and agent logistics actions against it.
 * loadData fills the state with a chain of repository calls. Each action method takes a snapshot
 * of the current Success state before it launches a coroutine, shows that snapshot as saving,
 * calls the repository, and then uses latest to merge the reply onto whichever Success state is
 * current when the call returns. Actions need a loaded Success state, so the loadData call made
 * from init must succeed before any action runs. After that, repository failures during an action
 * appear as a message on the state, not as an Error state.
 */
package com.brasatia.seller.ui.logistics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.AgentManualLogisticsUpdatePayload
import com.brasatia.seller.data.AgentShipment
import com.brasatia.seller.data.SellerLogisticsCreatePayload
import com.brasatia.seller.data.SellerOrderSummary
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.data.SellerShipment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the logistics screen state as a single `StateFlow`. Every mutating action requires a
 * loaded Success state and reports its outcome through `message` and `isSaving`.
 */
class LogisticsViewModel(private val repository: SellerRepository) : ViewModel() {
    /**
     * Starts as Loading and is written only inside this class; the UI reads the read-only view
     * below.
     */
    private val _uiState = MutableStateFlow<LogisticsUiState>(LogisticsUiState.Loading)
    val uiState: StateFlow<LogisticsUiState> = _uiState.asStateFlow()

    init {
        // Loads once on creation; calling loadData again refetches everything.
        loadData()
    }

    fun loadData() {
        // A missing session and a session without a seller id give the same Error. No coroutine
        // starts, so the state changes at once.
        val session = repository.currentSession() ?: run {
            _uiState.value = LogisticsUiState.Error("No active seller session.")
            return
        }
        val sellerId = session.sellerId ?: run {
            _uiState.value = LogisticsUiState.Error("No active seller session.")
            return
        }

        viewModelScope.launch {
            // Loading is set inside the coroutine, so a reload replaces any Success state. Actions
            // started earlier write their result onto the latest loaded state when they complete.
            _uiState.value = LogisticsUiState.Loading
            try {
                // The calls run one after another in this coroutine. The first one that throws
                // skips the rest, and the whole load ends in Error, so partial data is never
                // shown.
                val requests = repository.listLogisticsRequests(sellerId)
                val orders = repository.listOrders(sellerId)
                val shipments = repository.listShipments(sellerId)
                // This may be null. In that case agentProfile stays null, the agent shipment list
                // is empty, and updateAgentShipment does nothing.
                val profile = repository.getAgentLogisticsProfile(sellerId)
                // Agent shipments are only fetched for verified agent profiles
                val agentShipments = if (profile?.verificationStatus == "VERIFIED") {
                    repository.listAgentShipments(profile.id)
                } else {
                    emptyList()
                }
                _uiState.value = LogisticsUiState.Success(
                    requests = requests,
                    orders = orders,
                    shipments = shipments,
                    agentProfile = profile,
                    agentShipments = agentShipments
                )
            } catch (e: Exception) {
                // A null exception message falls back to fixed text.
                _uiState.value = LogisticsUiState.Error(e.message ?: "Failed to load logistics")
            }
        }
    }

    /** The loaded state now shown, or [success] while a reload is still running. */
    private fun latest(success: LogisticsUiState.Success) = _uiState.value as? LogisticsUiState.Success ?: success

    fun decideRequest(requestId: String, decision: String, note: String?) {
        // Without a loaded state or a seller id this returns silently; unlike
        // createSellerLogistics, it shows no message.
        val success = _uiState.value as? LogisticsUiState.Success ?: return
        val session = repository.currentSession() ?: return
        val sellerId = session.sellerId ?: return

        viewModelScope.launch {
            // The busy state is copied from `success`, captured before launch; the result is
            // copied onto the latest loaded state, so changes made meanwhile are kept.
            _uiState.value = success.copy(isSaving = true, message = null)
            try {
                val response = repository.decideLogisticsRequest(sellerId, requestId, decision, note)
                val current = latest(success)
                // Only the request whose id matches is replaced by the one in the response, and
                // the other lists keep their latest values. If no id matches, the requests stay as
                // they are.
                _uiState.value = current.copy(
                    isSaving = false,
                    message = response.message,
                    requests = current.requests.map { if (it.id == requestId) response.request else it }
                )
            } catch (e: Exception) {
                _uiState.value = latest(success).copy(isSaving = false, message = e.message ?: "Decision failed")
            }
        }
    }

    fun createSellerLogistics(
        order: SellerOrderSummary,
        action: String,
        warehouse: String,
        destinationCountry: String,
        carrier: String,
        tracking: String,
        note: String
    ) {
        val success = _uiState.value as? LogisticsUiState.Success ?: return
        val session = repository.currentSession()
        val sellerId = session?.sellerId
        val buyerId = order.buyerId
        // A null or blank buyer id counts as missing. The message is set on the snapshot, and
        // isSaving is left unchanged.
        if (sellerId == null || buyerId.isNullOrBlank()) {
            _uiState.value = success.copy(message = "Select an order with a buyer before starting logistics.")
            return
        }

        viewModelScope.launch {
            // As in `decideRequest`, the busy state derives from the pre-launch snapshot and the
            // result from the latest loaded state.
            _uiState.value = success.copy(isSaving = true, message = null)
            try {
                // Blank form fields are sent as null. The one carrier value fills both carrier and
                // outboundCarrier. For example, action AGENT_CREATE_SHIPMENT gives targetStatus
                // READY_FOR_OUTBOUND, and any other action gives null.
                val payload = SellerLogisticsCreatePayload(
                    buyerId = buyerId,
                    orderId = order.id,
                    action = action,
                    note = note.takeIf { it.isNotBlank() },
                    warehouseName = warehouse.takeIf { it.isNotBlank() },
                    destinationCountry = destinationCountry.takeIf { it.isNotBlank() },
                    carrier = carrier.takeIf { it.isNotBlank() },
                    outboundCarrier = carrier.takeIf { it.isNotBlank() },
                    manualTrackingNumber = tracking.takeIf { it.isNotBlank() },
                    targetStatus = if (action == "AGENT_CREATE_SHIPMENT") "READY_FOR_OUTBOUND" else null
                )
                val response = repository.createLogisticsRequest(sellerId, payload)
                // The shipment list is replaced by a fresh fetch after the request is created. If
                // this fetch throws, the catch shows its message and the requests list is not
                // updated, even though the create call returned.
                val shipments = repository.listShipments(sellerId)
                val current = latest(success)
                // If the response carries a non-empty requests list, that list replaces the
                // current one; otherwise the single created request is appended. For example, an
                // empty list with current [a, b] gives [a, b, created].
                _uiState.value = current.copy(
                    isSaving = false,
                    message = response.message,
                    requests = if (response.requests.isNotEmpty()) response.requests else current.requests + response.request,
                    shipments = shipments
                )
            } catch (e: Exception) {
                _uiState.value = latest(success).copy(isSaving = false, message = e.message ?: "Unable to start logistics")
            }
        }
    }

    fun applyShipmentAction(
        shipment: SellerShipment,
        action: String,
        carrier: String? = null,
        trackingNumber: String? = null,
        warehouseName: String? = null,
        holdReason: String? = null
    ) {
        val success = _uiState.value as? LogisticsUiState.Success ?: return
        val session = repository.currentSession()
        // Only the shipment's first order id is used. A shipment with no order ids, or a blank
        // first id, stops here with a message.
        val orderId = shipment.orderIds.firstOrNull()
        val sellerId = session?.sellerId
        if (sellerId == null || orderId.isNullOrBlank()) {
            _uiState.value = success.copy(message = "This shipment does not have an order attached yet.")
            return
        }

        viewModelScope.launch {
            _uiState.value = success.copy(isSaving = true, message = null)
            try {
                // `holdReason` fills both the hold reason and the note; the repository sends blank
                // strings as null.
                repository.applyOrderAction(
                    sellerId = sellerId,
                    orderId = orderId,
                    action = action,
                    carrier = carrier,
                    trackingNumber = trackingNumber,
                    warehouseName = warehouseName,
                    holdReason = holdReason,
                    note = holdReason
                )
                // The result of applyOrderAction is not read. The updated shipments come from
                // refetching the list, and the success message is fixed text.
                val shipments = repository.listShipments(sellerId)
                _uiState.value = latest(success).copy(
                    isSaving = false,
                    shipments = shipments,
                    message = "Shipment updated."
                )
            } catch (e: Exception) {
                _uiState.value = latest(success).copy(isSaving = false, message = e.message ?: "Shipment update failed")
            }
        }
    }

    fun updateAgentShipment(
        agentShipment: AgentShipment,
        action: String,
        carrier: String?,
        trackingNumber: String?,
        note: String?
    ) {
        val success = _uiState.value as? LogisticsUiState.Success ?: return
        // Without an agent profile the action is skipped silently.
        val profile = success.agentProfile ?: return

        viewModelScope.launch {
            _uiState.value = success.copy(isSaving = true, message = null)
            try {
                // orderId is the shipment's first order id, or null if it has none.
                // destinationCountry is copied from the shipment as is, and blank carrier,
                // tracking and note texts become null.
                val payload = AgentManualLogisticsUpdatePayload(
                    action = action,
                    orderId = agentShipment.orderIds.firstOrNull(),
                    destinationCountry = agentShipment.destinationCountry,
                    carrier = carrier?.takeIf { it.isNotBlank() },
                    manualTrackingNumber = trackingNumber?.takeIf { it.isNotBlank() },
                    timelineNote = note?.takeIf { it.isNotBlank() }
                )
                val response = repository.submitAgentLogisticsUpdate(profile.id, agentShipment.id, payload)
                val current = latest(success)
                _uiState.value = current.copy(
                    isSaving = false,
                    message = response.message,
                    agentShipments = current.agentShipments.map {
                        // If the response has no agentShipment, the old entry is kept, so the list
                        // never loses an item.
                        if (it.id == agentShipment.id) response.agentShipment ?: it else it
                    }
                )
            } catch (e: Exception) {
                _uiState.value = latest(success).copy(isSaving = false, message = e.message ?: "Agent update failed")
            }
        }
    }
}
