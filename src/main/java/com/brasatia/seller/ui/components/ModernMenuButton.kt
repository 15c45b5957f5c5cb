/*
 * Draws a three-bar menu glyph whose middle bar starts with a separate accent-colored segment,
 * wraps it in a clickable rounded surface, and picks between a back arrow and that menu button for
 * an app bar's navigation slot. Each bar is placed by fractions of the canvas size, so the glyph
 * scales with whatever size is passed in.
 */
package com.brasatia.seller.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun ModernMenuIcon(
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.onSurface,
    accentColor: Color = Color(0xFF10B981),
    size: Dp = 20.dp
) {
    // The size parameter shadows the DrawScope size, so this.size below is needed to read the
    // canvas dimensions in pixels.
    Canvas(modifier = modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        // Every bar is 14% of the height, and halving that for the corner radius gives fully
        // rounded ends; with a 100 px square, bars span y 15–29, 45–59 and 75–89.
        val barHeight = h * 0.14f
        val cornerRadius = CornerRadius(barHeight / 2, barHeight / 2)

        // Line 1 (Top) - Full width
        drawRoundRect(
            color = tint,
            topLeft = Offset(0f, h * 0.15f),
            size = Size(w, barHeight),
            cornerRadius = cornerRadius
        )

        // Line 2 (Middle) - Accent colored and broken at the start
        // 1. Short accent segment on the left
        drawRoundRect(
            color = accentColor,
            topLeft = Offset(0f, h * 0.45f),
            size = Size(w * 0.22f, barHeight),
            cornerRadius = cornerRadius
        )
        // 2. Main segment following the gap
        val middleBarStart = w * 0.32f
        // With w = 100 the accent covers x 0–22, a 10 px gap follows, and this segment fills x
        // 32–100, so it ends flush with the top bar.
        drawRoundRect(
            color = tint,
            topLeft = Offset(middleBarStart, h * 0.45f),
            size = Size(w - middleBarStart, barHeight),
            cornerRadius = cornerRadius
        )

        // Line 3 (Bottom) - Shorter
        drawRoundRect(
            color = tint,
            topLeft = Offset(0f, h * 0.75f),
            size = Size(w * 0.68f, barHeight),
            cornerRadius = cornerRadius
        )
    }
}

@Composable
fun ModernMenuButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.onSurface,
    containerColor: Color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
) {
    // Padding comes before size, so the 38 dp surface sits inside a 4 dp margin rather than being
    // shrunk by it.
    Surface(
        onClick = onClick,
        modifier = modifier
            .padding(4.dp)
            .size(38.dp)
            .semantics { contentDescription = "Open menu" },
        shape = RoundedCornerShape(10.dp),
        color = containerColor
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The button draws the glyph at 18 dp instead of the icon's 20 dp default and keeps
            // the default accent color.
            ModernMenuIcon(tint = tint, size = 18.dp)
        }
    }
}

@Composable
fun AppBarNavigationIcon(
    onNavigateBack: (() -> Unit)? = null,
    onOpenDrawer: (() -> Unit)? = null
) {
    // Back takes precedence when both callbacks are given; when both are null nothing is drawn.
    if (onNavigateBack != null) {
        IconButton(onClick = onNavigateBack) {
            Icon(Icons.Default.ArrowBack, contentDescription = "Back")
        }
    } else if (onOpenDrawer != null) {
        ModernMenuButton(onClick = onOpenDrawer)
    }
}
