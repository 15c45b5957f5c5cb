/*
 * Carries one message string, encoded and decoded with kotlinx serialization.
 */
package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class BankMethodResponse(val message: String)
