package com.brasatia.seller.data

import kotlinx.serialization.Serializable

/**
 * Latest Android APK metadata.
 */
@Serializable
data class SellerUpdateManifest(
    val appId: String,
    val latestVersionCode: Int,
    val latestVersionName: String,
    val apkUrl: String,
    val apkSha256: String,
    val sizeBytes: Long,
    val releaseNotes: String = "",
    val publishedAt: String = "",
)
