/*
 * Pairs a field name with the message describing what is wrong with it.
 */
package com.brasatia.seller.data

data class ValidationError(
    val field: String,
    val message: String
)
