/*
 * Drives the support screen through the test nav host against the test repository. It waits for
 * the seeded tickets to be listed, then checks that a whitespace-only subject is refused with a
 * message, and that a real subject creates a ticket that then appears in the list.
 */
package com.brasatia.seller.ui.support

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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SupportScreenTest {
    /**
     * Order 0 makes this the outer rule, so the host activity registration is in place before the
     * compose rule sets up its content.
     */
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test fun listsTicketsRefusesABlankSubjectAndCreatesATicket() {
        val repository = TestBackend.appRepository()
        rule.setContent { TestSellerNavHost(repository, start = "support") }
        rule.waitForText("Payout for ord_1004 not received")
        rule.onNodeWithText("Update business license details").assertExists()

        // Three spaces test that a whitespace-only subject is treated as blank, not just an empty
        // field.
        rule.onNodeWithText("Subject").performTextInput("   ")
        rule.onNodeWithText("Create ticket").performClick()
        rule.waitForText("Ticket subject is required.")

        // Replacement rather than input, so the earlier spaces are not kept in front of the new
        // subject.
        rule.onNodeWithText("Subject").performTextReplacement("Carton damage on ord_1003")
        rule.onNodeWithText("Create ticket").performClick()
        rule.waitForText("Ticket created.")
        rule.onListedText("Carton damage on ord_1003").assertExists()
    }
}
