package com.brasatia.seller.ui.products

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

/**
 * Success-state content for the product thumbnail: draws the loaded image
 * with the default SubcomposeAsyncImageContent settings.
 */
val productThumbnailContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit =
    { SubcomposeAsyncImageContent() }
