/*
 * Opens the escrow screen on a tall screen and walks through the payout request flow against the
 * TestBackend repository. It first checks the seeded escrow state. It then submits a request
 * without an account number, checks the validation message and dismisses it. Finally it submits a
 * complete request and waits for it to be listed as a second scheduled payout.
 */
package com.brasatia.seller.ui.escrow

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brasatia.seller.TestBackend
import com.brasatia.seller.TestSellerNavHost
import com.brasatia.seller.ui.RegisterComposeHostActivity
import com.brasatia.seller.ui.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class EscrowScreenTest {
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test fun showsEscrowAndPayoutsThenAPayoutRequestIsRefusedOrScheduledAndListed() {
        val repository = TestBackend.appRepository()
        rule.setContent { TestSellerNavHost(repository, start = "escrow") }
        rule.waitForText("ord_1004 • RELEASED")
        // Exactly one seeded entry contains SCHEDULED before any request is made.
        rule.onAllNodesWithText("SCHEDULED", substring = true).assertCountEquals(1)

        rule.onNodeWithText("Bank").performTextInput("Harbor Bank")
        rule.onNodeWithText("Request payout").performClick()
        // Only the bank was typed, so the account check refuses the request.
        rule.waitForText("Account number must have at least 4 letters or digits")
        rule.onNodeWithText("Dismiss").performClick()
        rule.onNodeWithText("Account number must have at least 4 letters or digits").assertDoesNotExist()

        rule.onNodeWithText("Account").performTextInput("GB29 0001 2345")
        rule.onNodeWithText("Request payout").performClick()
        rule.waitForText("Payout request submitted! Funds will be transferred to Harbor Bank / GB29 0001 2345.")
        // The new payout appears asynchronously, so the count is polled until it reaches two.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("SCHEDULED", substring = true).fetchSemanticsNodes().size == 2 }
        rule.onNodeWithText("354.24").assertExists()
    }
}
