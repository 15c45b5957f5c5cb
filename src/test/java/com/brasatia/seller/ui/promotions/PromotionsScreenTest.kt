/*
 * Covers promotion campaigns in two ways. One test goes through the screen: it lists the seeded
 * campaigns, sees a zero discount refused and creates a campaign. The other calls
 * PromotionsViewModel.createCampaign directly and reads uiState.error after each call, so each
 * refusal shows which rule rejected the input. It then pumps the main looper until the accepted
 * campaign reports its message.
 */
package com.brasatia.seller.ui.promotions

import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brasatia.seller.TestBackend
import com.brasatia.seller.TestSellerNavHost
import com.brasatia.seller.ui.RegisterComposeHostActivity
import com.brasatia.seller.ui.onListedText
import com.brasatia.seller.ui.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PromotionsScreenTest {
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test fun listsCampaignsRefusesAZeroDiscountAndCreatesACampaign() {
        val repository = TestBackend.appRepository()
        rule.setContent { TestSellerNavHost(repository, start = "promotions") }
        rule.waitForText("Spring wholesale push")
        rule.onNodeWithText("ENDED • 20.0% off").assertExists()

        rule.onNodeWithText("Promotion name").performTextInput("Summer restock")
        // Zero lies below the accepted range of 1 to 90, so submission is refused.
        rule.onNodeWithText("Discount (LKR)").performTextInput("0")
        rule.onNodeWithText("Budget").performTextInput("250")
        rule.onNodeWithText("Submit promotion").performClick()
        rule.waitForText("Discount must be between 1 and 90 percent.")

        rule.onNodeWithText("Discount (LKR)").performTextReplacement("15")
        rule.onNodeWithText("Submit promotion").performClick()
        rule.waitForText("Promotion campaign created.")
        // onListedText skips text fields, so this finds the new campaign in the list rather than
        // an input that may still hold the name.
        rule.onListedText("Summer restock").assertExists()
        rule.onNodeWithText("ACTIVE • 15.0% off").assertExists()
    }

    @Test fun campaignRulesBoundDiscountAndBudgetAndNeedAName() {
        // The view model is built without any screen, so its state is read directly.
        val viewModel = PromotionsViewModel(TestBackend.appRepository())
        // Passes the name, discount and budget as the first, third and fourth arguments and leaves
        // the rest empty. A valid call leaves error null, so each call must clear the previous
        // refusal.
        fun refusal(name: String = "Flash sale", discount: String = "10", budget: String = "100"): String? {
            viewModel.createCampaign(name, "", discount, budget, "", "")
            return viewModel.uiState.value.error
        }
        // 90.5 is just above the upper bound and ten is not a number, and both get the range
        // message.
        assertEquals("Discount must be between 1 and 90 percent.", refusal(discount = "90.5"))
        assertEquals("Discount must be between 1 and 90 percent.", refusal(discount = "ten"))
        assertEquals("Monthly budget cannot be negative.", refusal(budget = "-1"))
        assertEquals("Campaign name is required.", refusal(name = "  "))
        // Both values sit on their bounds and are accepted: a 90 percent discount and a zero
        // budget.
        assertNull(refusal(discount = "90", budget = "0"))
        // The request may finish before createCampaign returns, so the outcome is awaited on the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.uiState.value.message == null && System.currentTimeMillis() < deadline) {
            // Runs queued main-thread work in 20 ms steps until the message appears or 10 seconds
            // pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertEquals("Promotion campaign created.", viewModel.uiState.value.message)
    }
}
