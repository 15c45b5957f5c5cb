package com.brasatia.seller.data

import kotlinx.serialization.Serializable

@Serializable
data class BankMethodPayload(val bank: String, val account: String)
