/*
 * Holds a seller's store details as text; every field defaults to empty, so constructing with no
 * arguments gives a blank draft.
 */
package com.brasatia.seller.data

data class SellerStoreDraft(
    val verifiedName: String = "",
    val location: String = "",
    val goodsCategory: String = "",
    val yearsActive: String = "",
    val certifications: String = "",
    val primaryContactName: String = "",
    val primaryContactChannel: String = "",
    val overview: String = ""
)
