package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/** The seller's promotions as they stand after the new campaign was added. */
@Serializable
data class SellerPromotionCreateResponse(val promotions: SellerPromotionsResponse)
