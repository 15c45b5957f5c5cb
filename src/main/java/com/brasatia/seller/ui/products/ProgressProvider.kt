/*
 * Function object that always returns the progress value fixed at construction.
 */
package com.brasatia.seller.ui.products

internal class ProgressProvider(private val progress: Float) : () -> Float {
    override fun invoke(): Float = progress
}
