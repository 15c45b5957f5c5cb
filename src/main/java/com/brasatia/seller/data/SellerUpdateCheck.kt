package com.brasatia.seller.data

/** Result of an update check: the latest manifest and whether it is newer than the installed app. */
data class SellerUpdateCheck(
    val manifest: SellerUpdateManifest,
    val updateAvailable: Boolean,
)
