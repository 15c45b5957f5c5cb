/*
 * Draws the header of an onboarding card: an icon and title that change once every step is done, a
 * line showing the completed percentage, and a progress bar filled to that same percentage. It is
 * a ColumnScope extension, so it has to be called inside a Column. It reads only the completion
 * flag and the percentage from the Success state.
 */
package com.brasatia.seller.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.OnboardingCardContent(
    state: OnboardingUiState,
) {
    // Precondition: the caller must only pass a Success state, because this cast throws for any
    // other state.
    val success = state as OnboardingUiState.Success
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // This one flag picks the icon, the title and, further down, the bar colour, so all
            // three change together.
            val done = success.isAllCompleted
            // With no content description, screen readers skip the icon and get the state from the
            // title text.
            Icon(
                imageVector = if (done) Icons.Default.CheckCircle else Icons.Default.RocketLaunch,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = Color.White,
            )
            Column {
                Text(
                    text = if (done) "Ready for Global Trade!" else "Launch Your Storefront",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The percentage is shown as given, with nothing added, so 40 reads "40%
                // completed".
                Text(
                    text = "${success.progressPercentage}% completed",
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // The lambda turns the percentage into a fraction from 0 to 1, so 40 becomes 0.4 and the
        // bar is filled 40%.
        LinearProgressIndicator(
            progress = { success.progressPercentage / 100f },
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp),
            color = if (success.isAllCompleted) Color(0xFFA7F3D0) else MaterialTheme.colorScheme.secondary,
            trackColor = Color.White.copy(alpha = 0.3f),
        )
    }
}
