/*
 * Renders a two-field form whose text lives in MutableState objects owned by the caller, so edits
 * survive recomposition and the caller decides when to clear them. Typing writes straight into
 * those states. The confirm button passes both current values to the view model's addFactory and
 * then sets the shared visibility flag to false, while cancel only clears the flag. Nothing here
 * resets the fields, so typed values stay in those states after closing unless the caller clears
 * them.
 */
package com.brasatia.seller.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Content of the bottom sheet used to add a new factory to the profile.
@Composable
internal fun ColumnScope.AddFactorySheetContent(
    newFactName: MutableState<String>,
    newFactLocation: MutableState<String>,
    viewModel: ProfileViewModel,
    showAddFactorySheet: MutableState<Boolean>
) {
    // The two padding calls stack: 16dp on every side plus 32dp more at the bottom, giving 48dp
    // below the buttons.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Add New Factory",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold
        )

        Text(
            text = "Enter the factory details below to add it to your profile.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )

        // Each keystroke replaces the whole state value with no trimming, so leading or trailing
        // spaces reach addFactory as typed.
        OutlinedTextField(
            value = newFactName.value,
            onValueChange = { newFactName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Factory Name") }
        )

        OutlinedTextField(
            value = newFactLocation.value,
            onValueChange = { newFactLocation.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Location") }
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) on both buttons splits the row's remaining width equally after the 16dp
            // gap.
            OutlinedButton(
                onClick = {
                    showAddFactorySheet.value = false
                },
                modifier = Modifier.weight(1f)
            ) {
                Text("Cancel")
            }

            // The button is enabled only when neither field is blank, so a value of "  " still
            // keeps it disabled. addFactory is called before the sheet flag is cleared, within the
            // same click.
            Button(
                onClick = {
                    viewModel.addFactory(newFactName.value, newFactLocation.value)
                    showAddFactorySheet.value = false
                },
                modifier = Modifier.weight(1f),
                enabled = newFactName.value.isNotBlank() && newFactLocation.value.isNotBlank()
            ) {
                Text("Add Factory")
            }
        }
    }
}
