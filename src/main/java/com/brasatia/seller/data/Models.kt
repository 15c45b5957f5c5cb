package com.brasatia.seller.data

/**
 * Draft fields are all text, so numbers go through toString and absent optional numbers become
 * empty strings rather than "null". For example, leadTimeDays of 7 gives "7" and null gives "".
 */
fun SellerProductDetail.toDraft(): ProductDraft = ProductDraft(
    name = name,
    description = description,
    basePrice = soloPrice.toString(),
    bulkPrice = groupPrice.toString(),
    moq = moq.toString(),
    // Seed from the full gallery; fall back to the single `image` when the
    // detail payload gallery is empty.
    images = images.ifEmpty { listOfNotNull(image.takeIf { !it.isBlank() }) },
    reelVideos = reelVideos,
    leadTimeDays = leadTimeDays?.toString().orEmpty(),
    incoterm = incoterm.orEmpty(),
    paymentTerms = paymentTerms.orEmpty(),
    sampleAvailable = sampleAvailable,
    samplePriceUsd = samplePriceUsd?.toString().orEmpty(),
    customization = customization.orEmpty(),
    supplierSku = supplierSku.orEmpty(),
    packagingNotes = packagingNotes.orEmpty(),
    dispatchSlaDays = dispatchSlaDays?.toString().orEmpty(),
    internalNotes = internalNotes.orEmpty()
)
