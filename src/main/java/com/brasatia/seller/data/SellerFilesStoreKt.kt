@file:JvmName("SellerFilesStoreKt")

package com.brasatia.seller.data

/**
 * Fallback for any blank folder name on save, load or move.
 */
const val DEFAULT_SELLER_FILE_FOLDER = "Unsorted"
