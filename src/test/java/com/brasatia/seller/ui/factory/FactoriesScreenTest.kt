/*
 * Exercises the factories screen in three stages: a saved active store id that matches no store, a
 * one-letter factory name that is refused, and a valid factory that is added without becoming
 * active until the seller picks it. Each stage checks the screen and reads the active store id
 * back from the repository.
 */
package com.brasatia.seller.ui.factory

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brasatia.seller.TestBackend
import com.brasatia.seller.TestSellerNavHost
import com.brasatia.seller.ui.RegisterComposeHostActivity
import com.brasatia.seller.ui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class FactoriesScreenTest {
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test
    fun refusesAShortNameAddsAFactoryAndSwitchesToIt() {
        val repository = TestBackend.appRepository()
        repository.saveActiveStoreId("seller_gone") // a saved store that no longer exists falls back to the first
        rule.setContent { TestSellerNavHost(repository, start = "factories") }
        rule.waitForText("Reed Textiles Co.")
        // The store used as the fallback is the one marked Active.
        rule.onNodeWithText("Active").assertExists()
        rule.onNodeWithText("Factory name").performTextInput("A")
        rule.onNodeWithText("Location").performTextInput("Ningbo, China")
        rule.onNodeWithText("Add factory").performClick()
        // A one-letter name is refused even with a location filled in.
        rule.onNodeWithText("Factory/company name is required").assertExists()

        // Replaces the rejected name and keeps the location typed earlier.
        rule.onNodeWithText("Factory name").performTextReplacement("Blue Harbor Works")
        rule.onNodeWithText("Add factory").performClick()
        rule.waitForText("Blue Harbor Works")
        // A second store does not take over; the seller switches to it by hand.
        assertEquals("seller_1", repository.loadActiveStoreId())
        // With one store active, only the other store offers Use, so this text matches a single
        // node.
        rule.onNodeWithText("Use").performClick()
        // single also fails if the add created the store twice.
        val created = runBlocking { repository.getStores("user_seller_1") }.single { it.verifiedName == "Blue Harbor Works" }
        assertEquals(created.id, repository.loadActiveStoreId())
        rule.onNodeWithText("Use").assertExists() // now offered for Reed Textiles
    }
}
