/*
 * Shared no-op function object for places that need an empty callback.
 */
package com.brasatia.seller.ui.products

internal object EmptyAction : () -> Unit { override fun invoke() {} }
