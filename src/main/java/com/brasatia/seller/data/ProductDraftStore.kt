/*
 * Keeps one ProductDraft per store ID as a JSON file in the app's private files directory. save
 * writes every field under a key named after it, and load reads those same keys back. clear
 * removes the file, so the next load returns a blank draft. List fields pass through toStringList
 * on load, so a round trip trims entries and drops blank ones.
 */
package com.brasatia.seller.data

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class ProductDraftStore(context: Context) {
    /**
     * The directory is created once, here in the constructor, before any read or write.
     */
    private val root = File(context.filesDir, "drafts").apply { mkdirs() }

    fun load(storeId: String): ProductDraft {
        val file = fileFor(storeId)
        // A missing file is not an error; it yields a draft with all defaults.
        if (!file.exists()) return ProductDraft()
        // Malformed file contents make the JSONObject constructor throw JSONException, and nothing
        // here catches it.
        val payload = JSONObject(file.readText())
        // Missing keys fall back to "" for strings and false for sampleAvailable. Text fields are
        // not trimmed, unlike the lists.
        return ProductDraft(
            name = payload.optString("name"),
            description = payload.optString("description"),
            factoryId = payload.optString("factoryId"),
            basePrice = payload.optString("basePrice"),
            bulkPrice = payload.optString("bulkPrice"),
            moq = payload.optString("moq"),
            images = payload.optJSONArray("images").toStringList(),
            reelVideos = payload.optJSONArray("reelVideos").toStringList(),
            leadTimeDays = payload.optString("leadTimeDays"),
            incoterm = payload.optString("incoterm"),
            paymentTerms = payload.optString("paymentTerms"),
            sampleAvailable = payload.optBoolean("sampleAvailable"),
            samplePriceUsd = payload.optString("samplePriceUsd"),
            customization = payload.optString("customization"),
            supplierSku = payload.optString("supplierSku"),
            packagingNotes = payload.optString("packagingNotes"),
            dispatchSlaDays = payload.optString("dispatchSlaDays"),
            internalNotes = payload.optString("internalNotes")
        )
    }

    fun save(storeId: String, draft: ProductDraft) {
        val payload = JSONObject()
            .put("name", draft.name)
            .put("description", draft.description)
            .put("factoryId", draft.factoryId)
            .put("basePrice", draft.basePrice)
            .put("bulkPrice", draft.bulkPrice)
            .put("moq", draft.moq)
            .put("images", JSONArray(draft.images))
            .put("reelVideos", JSONArray(draft.reelVideos))
            .put("leadTimeDays", draft.leadTimeDays)
            .put("incoterm", draft.incoterm)
            .put("paymentTerms", draft.paymentTerms)
            .put("sampleAvailable", draft.sampleAvailable)
            .put("samplePriceUsd", draft.samplePriceUsd)
            .put("customization", draft.customization)
            .put("supplierSku", draft.supplierSku)
            .put("packagingNotes", draft.packagingNotes)
            .put("dispatchSlaDays", draft.dispatchSlaDays)
            .put("internalNotes", draft.internalNotes)
        // This replaces the whole file, so the last save wins.
        fileFor(storeId).writeText(payload.toString())
    }

    fun clear(storeId: String) {
        // Deleting a file that does not exist is ignored.
        fileFor(storeId).delete()
    }

    /**
     * The store ID becomes part of the file name, so "42" maps to drafts/product-42.json.
     */
    private fun fileFor(storeId: String) = File(root, "product-${storeId}.json")
}

// Trimmed non-blank strings of the array; empty when the array is missing.
internal fun JSONArray?.toStringList(): List<String> {
    if (this == null) return emptyList()
    val values = mutableListOf<String>()
    for (index in 0 until length()) {
        // For example, [" a.jpg ", ""] becomes ["a.jpg"].
        optString(index).trim().takeIf { it.isNotBlank() }?.let(values::add)
    }
    return values
}
