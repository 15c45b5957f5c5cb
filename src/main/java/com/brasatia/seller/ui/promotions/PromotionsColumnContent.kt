/*
 * Renders a promotion-creation form inside the caller's ColumnScope, reading and writing every
 * field through MutableState holders the caller owns. A dropdown lists the products in uiState but
 * stores only the chosen id, and the shown name is looked up again on each recomposition. The
 * submit button passes all six raw strings to viewModel.createCampaign. While uiState reports
 * isSubmitting, the button is disabled and shows a spinner. No parsing or validation happens in
 * this code.
 */
package com.brasatia.seller.ui.promotions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The state holders must outlive recomposition on the caller's side, for example through remember,
 * or the typed text and chosen product reset each time this runs.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ColumnScope.PromotionsColumnContent(
    name: MutableState<String>,
    productMenuExpanded: MutableState<Boolean>,
    uiState: State<PromotionsUiState>,
    productId: MutableState<String>,
    discount: MutableState<String>,
    budget: MutableState<String>,
    startDate: MutableState<String>,
    endDate: MutableState<String>,
    viewModel: PromotionsViewModel
) {
    // A nested full-width column with 16dp padding and 12dp gaps between the form rows,
    // left-aligned.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            label = { Text("Promotion name") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        // onExpandedChange ignores the value it is given and flips the current flag, so each tap
        // on the anchor toggles the menu open or shut.
        ExposedDropdownMenuBox(
            expanded = productMenuExpanded.value,
            onExpandedChange = { productMenuExpanded.value = !productMenuExpanded.value }
        ) {
            // If productId is empty or matches no loaded product, for example before products
            // arrive, selected is null and the placeholder text shows. With duplicate ids the
            // first match wins.
            val selected = uiState.value.products.firstOrNull { it.id == productId.value }
            // readOnly with a no-op onValueChange keeps this field from taking typed input.
            // menuAnchor positions the menu against this field.
            OutlinedTextField(
                value = selected?.name ?: "Select product",
                onValueChange = { },
                readOnly = true,
                label = { Text("Product") },
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(productMenuExpanded.value)
                },
                modifier = Modifier.menuAnchor().fillMaxWidth()
            )
            // Dismissing closes the menu and leaves productId unchanged. Picking an item stores
            // that product's id, then closes the menu.
            ExposedDropdownMenu(
                expanded = productMenuExpanded.value,
                onDismissRequest = { productMenuExpanded.value = false },
                content = {
                    uiState.value.products.forEach { product ->
                        DropdownMenuItem(
                            text = { Text(product.name) },
                            onClick = {
                                productId.value = product.id
                                productMenuExpanded.value = false
                            }
                        )
                    }
                }
            )
        }
        // Both fields take weight 1f, so they split the row's width evenly after the 10dp gap.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            OutlinedTextField(
                value = discount.value,
                onValueChange = { discount.value = it },
                label = { Text("Discount (LKR)") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
            OutlinedTextField(
                value = budget.value,
                onValueChange = { budget.value = it },
                label = { Text("Budget") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            OutlinedTextField(
                value = startDate.value,
                onValueChange = { startDate.value = it },
                label = { Text("Start date") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
            OutlinedTextField(
                value = endDate.value,
                onValueChange = { endDate.value = it },
                label = { Text("End date") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
        }
        // The field texts go out exactly as typed, so turning them into numbers or dates is left
        // to createCampaign. Nothing here clears the form after a submit.
        Button(
            onClick = {
                viewModel.createCampaign(
                    name = name.value,
                    productId = productId.value,
                    discountPercent = discount.value,
                    monthlyBudget = budget.value,
                    startDate = startDate.value,
                    endDate = endDate.value
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.value.isSubmitting,
            content = {
                if (uiState.value.isSubmitting) {
                    // While a request is in flight, the spinner sits before the label with an 8dp
                    // gap. The button's enabled flag is false for the same condition, which blocks
                    // a second submit until isSubmitting turns false.
                    CircularProgressIndicator(
                        strokeWidth = 2.dp,
                        modifier = Modifier.padding(end = 8.dp)
                    )
                }
                Text("Submit promotion")
            }
        )
    }
}
