/*
 * Reply after creating a logistics request: the new request, plus a request list that defaults to
 * empty.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class SellerLogisticsCreateResponse(
    val message: String,
    val request: LogisticsRequest,
    val requests: List<LogisticsRequest> = emptyList(),
)
