/*
 * Holds every field of a product being drafted by a seller, with numbers kept as raw strings and
 * each field defaulting to empty or false.
 */
package com.brasatia.seller.data

/**
 * The all-default instance is the blank draft that the store returns when nothing has been saved.
 */
data class ProductDraft(
    val name: String = "",
    val description: String = "",
    val factoryId: String = "",
    val basePrice: String = "",
    val bulkPrice: String = "",
    val moq: String = "",
    val images: List<String> = emptyList(),
    val reelVideos: List<String> = emptyList(),
    val leadTimeDays: String = "",
    val incoterm: String = "",
    val paymentTerms: String = "",
    val sampleAvailable: Boolean = false,
    val samplePriceUsd: String = "",
    val customization: String = "",
    val supplierSku: String = "",
    val packagingNotes: String = "",
    val dispatchSlaDays: String = "",
    val internalNotes: String = ""
)
