/*
 * Appends a reel video to the newline-separated text held in shared state.
 */
package com.brasatia.seller.ui.products

import androidx.compose.runtime.MutableState

class AddReelVideo(
    private val reelVideosText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(video: String) {
        val current = parseReelVideos(reelVideosText)
        // A video that is already listed leaves the text untouched.
        if (!current.contains(video)) {
            reelVideosText.value = (current + video).joinToString("\n")
        }
    }
}
