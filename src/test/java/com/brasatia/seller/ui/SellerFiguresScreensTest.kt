/*
 * Opens each read-only seller screen straight from its route in TestSellerNavHost and checks that
 * figures from the TestBackend repository appear. The open helper builds a fresh repository per
 * test, sets it as content and returns it, so a test can also read expected values from the
 * backend. On the 2000dp-tall screen, lists compose more rows, so assertExists finds items without
 * scrolling. The last test starts with no session and checks that Retry loads the screen once a
 * sign-in has happened outside the UI.
 */
package com.brasatia.seller.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brasatia.seller.TestBackend
import com.brasatia.seller.TestSellerNavHost
import com.brasatia.seller.ui.components.asAmount
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The screens that only show the signed-in seller's data, each opened from its route. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SellerFiguresScreensTest {
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    /**
     * createComposeRule is enough here because no test needs the activity itself.
     */
    @get:Rule(order = 1) val rule = createComposeRule()

    private fun open(route: String) = TestBackend.appRepository().also { repository ->
        rule.setContent { TestSellerNavHost(repository, start = route) }
    }

    @Test fun inventoryShowsSummaryStockTiersAndLowStockAlerts() {
        open("inventory")
        rule.waitForText("Organic Cotton T-Shirt")
        rule.onNodeWithText("Qty 200+").assertExists()
        rule.onNodeWithText("5.33").assertExists()
        rule.onNodeWithText("1200").assertExists()
        rule.onNodeWithText("40 left").assertExists()
    }

    @Test fun analyticsShowsTheSnapshotFigures() {
        val repository = open("analytics")
        // The revenue is read from the backend and formatted with asAmount, so the expected text
        // follows whatever the seeded snapshot holds.
        val metrics = runBlocking { repository.getOverview("seller_1").metrics }
        rule.waitForText(metrics.totalRevenue.asAmount())
        rule.onNodeWithText("Products (3)").assertExists()
        rule.onNodeWithText("Orders (4)").assertExists()
        rule.onNodeWithText("DELIVERED").assertExists()
    }

    @Test fun qualityShowsPassRateOpenIssuesAndTheIssueList() {
        open("quality")
        rule.waitForText("95%")
        rule.onNodeWithText("Stitching defects in batch B-11").assertExists()
        rule.onNodeWithText("HIGH • OPEN").assertExists()
    }

    @Test fun notificationsMergeAlertsTicketsAndIssuesByKind() {
        open("notifications")
        rule.waitForText("Low stock: Recycled Denim Jacket")
        rule.onNodeWithText("Payout for ord_1004 not received").assertExists()
        rule.onNodeWithText("Status: OPEN").assertExists()
        rule.onNodeWithText("HIGH severity • OPEN").assertExists()
        // Each of the three kind labels must match exactly one node.
        listOf("Overview", "Support", "Quality").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test fun withoutASessionTheErrorOffersRetryWhichLoadsAfterSignIn() {
        // email = null leaves the repository without a signed-in seller, so the screen shows the
        // session error.
        val repository = TestBackend.appRepository(email = null)
        rule.setContent { TestSellerNavHost(repository, start = "quality") }
        rule.waitForText("No active seller session.")
        // Signs in directly on the repository. The screen only picks this up when Retry reloads
        // it.
        runBlocking { repository.loginEmail(TestBackend.PRIMARY_EMAIL, TestBackend.PASSWORD) }
        rule.onNodeWithText("Retry").performClick()
        rule.waitForText("95%")
    }
}
