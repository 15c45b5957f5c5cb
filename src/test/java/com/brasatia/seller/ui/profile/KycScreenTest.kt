/*
 * Walks the KYC screen from PENDING to UNDER_REVIEW. Each document is supplied through the shared
 * answerPicker helper, and Submit KYC stays disabled until both the licence and the video report
 * uploaded.
 */
package com.brasatia.seller.ui.profile

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brasatia.seller.TestBackend
import com.brasatia.seller.TestSellerNavHost
import com.brasatia.seller.ui.RegisterComposeHostActivity
import com.brasatia.seller.ui.answerPicker
import com.brasatia.seller.ui.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KycScreenTest {
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    /**
     * Activity-backed, so answerPicker can answer the picker on rule.activity.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun uploadsALicenceAndAVideoThenSubmits() {
        val repository = TestBackend.appRepository()
        rule.setContent { TestSellerNavHost(repository, start = "kyc") }
        rule.waitForText("Status: PENDING")
        rule.onNodeWithText("Submit KYC").assertIsNotEnabled()

        rule.onNodeWithText("Upload licence").performClick()
        rule.activity.answerPicker("licence.pdf", "%PDF-1.4 licence".toByteArray())
        rule.waitForText("Licence: uploaded")
        // The licence alone is not enough to enable submission.
        rule.onNodeWithText("Submit KYC").assertIsNotEnabled()
        rule.onNodeWithText("Upload video").performClick()
        rule.activity.answerPicker("factory.mp4", ByteArray(2_048) { it.toByte() })
        rule.waitForText("Video: uploaded")

        // Submit KYC is enabled only now that both uploads are done. Submitting moves the status
        // on and shows a confirmation.
        rule.onNodeWithText("Submit KYC").assertIsEnabled().performClick()
        rule.waitForText("Status: UNDER_REVIEW")
        rule.onNodeWithText("KYC submitted for review.").assertExists()
    }
}
