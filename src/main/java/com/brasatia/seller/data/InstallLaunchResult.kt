/*
 * Closed set of two singleton outcomes, so a when over them needs no else branch.
 */
package com.brasatia.seller.data

sealed class InstallLaunchResult {
    object Launched : InstallLaunchResult()

    object NeedsUnknownSourcesPermission : InstallLaunchResult()
}
