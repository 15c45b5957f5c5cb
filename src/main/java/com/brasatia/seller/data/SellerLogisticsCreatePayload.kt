/*
 * Holds the serializable body of a seller logistics request: a buyer, an order and an action, plus
 * optional warehouse, carrier, tracking, consolidation and status details.
 */
package com.brasatia.seller.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SellerLogisticsCreatePayload(
    @SerialName("buyer_id") val buyerId: String,
    @SerialName("order_id") val orderId: String,
    val action: String,
    val note: String? = null,
    @SerialName("related_order_ids") val relatedOrderIds: List<String> = emptyList(),
    @SerialName("warehouse_name") val warehouseName: String? = null,
    @SerialName("warehouse_address") val warehouseAddress: String? = null,
    @SerialName("destination_country") val destinationCountry: String? = null,
    val carrier: String? = null,
    @SerialName("outbound_carrier") val outboundCarrier: String? = null,
    @SerialName("manual_tracking_number") val manualTrackingNumber: String? = null,
    @SerialName("master_tracking_number") val masterTrackingNumber: String? = null,
    @SerialName("consolidation_id") val consolidationId: String? = null,
    @SerialName("preferred_shipping_method") val preferredShippingMethod: String? = null,
    @SerialName("target_status") val targetStatus: String? = null,
)
