/*
 * Steps of an app update check and download held as one state; later steps carry the manifest, and
 * ReadyToInstall also holds the APK file.
 */
package com.brasatia.seller.ui.profile

import com.brasatia.seller.data.SellerUpdateManifest
import java.io.File

sealed class AppUpdateState {
    object Idle : AppUpdateState()
    object Checking : AppUpdateState()
    object UpToDate : AppUpdateState()
    data class Available(val manifest: SellerUpdateManifest, val message: String? = null) : AppUpdateState()
    data class Downloading(val manifest: SellerUpdateManifest) : AppUpdateState()
    data class ReadyToInstall(val manifest: SellerUpdateManifest, val apkFile: File) : AppUpdateState()
    data class Error(val message: String) : AppUpdateState()
}
