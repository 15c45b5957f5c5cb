@file:JvmName("ProductDraftStoreKt")

package com.brasatia.seller.data

import org.json.JSONArray

// Trimmed non-blank strings of the array; empty when the array is missing.
internal fun JSONArray?.toStringList(): List<String> {
    if (this == null) return emptyList()
    val values = mutableListOf<String>()
    for (index in 0 until length()) {
        // Blank entries are dropped, so positions can shift relative to the stored array.
        optString(index).trim().takeIf { it.isNotBlank() }?.let(values::add)
    }
    return values
}
