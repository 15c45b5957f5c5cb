/*
 * Shows the submit button's text, which changes to a saving label while the edit state is Loading.
 */
package com.brasatia.seller.ui.products

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun SubmitLabel(uiState: State<ProductEditState>) {
    Text(if (uiState.value is ProductEditState.Loading) "Saving..." else "Submit")
}
