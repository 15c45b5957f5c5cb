/*
 * Holds the decoded reply to a manual logistics update: a message, the request, and maybe a
 * shipment.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * agentShipment defaults to null, so replies lacking that field still decode.
 */
@Serializable
data class AgentManualLogisticsUpdateResponse(
    val message: String,
    val request: LogisticsRequest,
    @SerialName("agentShipment")
    val agentShipment: AgentShipment? = null
)
