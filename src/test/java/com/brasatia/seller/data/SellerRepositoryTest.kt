/*
 * Exercises SellerRepository over real HTTP against a running SellerBackendStub: sign-in,
 * products, orders, media upload, store and profile writes, and the update download. Each test
 * begins with TestBackend.appRepository, which restarts the backend with fresh seed data and
 * clears the session, so no test sees another's writes. runBlocking runs the suspend calls in
 * order on the test thread. Failures are caught with runCatching so the thrown message or type can
 * be asserted on.
 */
package com.brasatia.seller.data

import androidx.test.core.app.ApplicationProvider
import com.brasatia.seller.SellerApplication
import com.brasatia.seller.TestBackend
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SellerRepositoryTest {
    private val app get() = ApplicationProvider.getApplicationContext<SellerApplication>()

    @Test
    fun signsInListsCreatesAndUploadsAgainstTheBackend() = runBlocking {
        val repository = TestBackend.appRepository()
        // Signing in as the primary sample seller gives a session whose sellerId is seller_1, the
        // owner of the seeded products and orders.
        assertEquals("seller_1", repository.currentSession()?.sellerId)
        assertTrue(repository.listProducts("seller_1").isNotEmpty())
        assertTrue(repository.listOrders("seller_1").isNotEmpty())

        val created = repository.saveProduct(
            "seller_1",
            ProductDraft(name = "  Desk Lamp ", description = "Brass desk lamp", basePrice = "12.5", bulkPrice = "9", moq = "20")
        )
        // saveProduct trims the name and parses the price strings, so "12.5" and "9" come back as
        // 12.5 and 9.0 in soloPrice and groupPrice.
        assertEquals("Desk Lamp", created.name)
        assertEquals(12.5, created.soloPrice, 0.0)
        assertEquals(9.0, created.groupPrice, 0.0)
        assertTrue(repository.listProducts("seller_1").any { it.id == created.id })
        // Passing existingProductId edits in place: the id is kept, and getProduct reads back the
        // new moq of 30.
        val edited = repository.saveProduct("seller_1", created.toDraft().copy(moq = "30"), existingProductId = created.id)
        assertEquals(created.id, edited.id)
        assertEquals(30, repository.getProduct("seller_1", created.id).moq)

        // Bytes cycling through 0..250 give a payload with varied values, so a truncated or
        // reordered download would not match.
        val bytes = ByteArray(3_000) { (it % 251).toByte() }
        val upload = repository.uploadMedia("image", "lamp.png", "image/png", bytes)
        // A path relative to the server is joined to the saved base URL, with trailing slashes
        // trimmed first, before the file is fetched.
        val url = if (upload.url.startsWith("/")) repository.loadBaseUrl().trimEnd('/') + upload.url else upload.url
        assertTrue(bytes.contentEquals(URL(url).readBytes()))
    }

    @Test
    fun wrongPasswordGivesTheBackendMessageAndSavesNoSession() = runBlocking {
        val repository = TestBackend.appRepository(email = null)
        // The backend's own error text reaches the caller as the exception message.
        val error = runCatching { repository.loginEmail(TestBackend.PRIMARY_EMAIL, "wrong-password") }.exceptionOrNull()
        assertEquals("Invalid email or password", error?.message)
        assertNull(repository.currentSession())
    }

    @Test
    fun baseUrlIsTrimmedOfSpacesAndTrailingSlash() = runBlocking {
        val repository = TestBackend.appRepository(email = null)
        // The login that follows succeeds only if the spaces and trailing slash were removed from
        // the saved value.
        repository.saveBaseUrl("  ${TestBackend.stub.baseUrl}/  ")
        assertEquals("seller_1", repository.loginEmail(TestBackend.PRIMARY_EMAIL, TestBackend.PASSWORD).sellerId)
    }

    @Test
    fun storeCreationSplitsCertificationsAndKeepsTheActiveStore() = runBlocking {
        val repository = TestBackend.appRepository()
        val store = repository.createStore(
            "user_seller_1",
            SellerStoreDraft(verifiedName = " Delta Works ", location = " Ningbo ", yearsActive = "-3", certifications = " ISO, CE,ISO ,")
        )
        assertEquals("Delta Works", store.verifiedName)
        assertEquals(listOf("ISO", "CE"), store.certifications)
        assertEquals(0, store.yearsActive)
        // Creating the store also records it as the active one, read back here as seller_1.
        assertEquals("seller_1", repository.loadActiveStoreId())
    }

    @Test
    fun agentProfileUpdateTrimsAndDropsBlankEntries() = runBlocking {
        val repository = TestBackend.appRepository()
        val profile = repository.getAgentProfile("user_seller_1")
        repository.updateAgentProfile(
            "user_seller_1",
            profile.copy(fullName = " Dana  ", bio = "   ", supportedDestinationCountries = listOf(" UK ", ""))
        )
        val reloaded = repository.getAgentProfile("user_seller_1")
        assertEquals("Dana", reloaded.fullName)
        assertEquals(listOf("UK"), reloaded.supportedDestinationCountries)
        assertEquals("", reloaded.bio)
    }

    @Test
    fun updateIsFoundDownloadedVerifiedAndATamperedOneRefused() = runBlocking {
        val repository = TestBackend.appRepository()
        val check = repository.checkForUpdate()
        assertTrue(check.updateAvailable)
        val apk = repository.downloadUpdate(check.manifest)
        // The downloaded file's length must equal the manifest's sizeBytes.
        assertEquals(check.manifest.sizeBytes, apk.length())

        val tampered = check.manifest.copy(apkSha256 = "0".repeat(64))
        // With a changed apkSha256 the download must fail, and the file from the first download no
        // longer exists afterwards.
        assertTrue(runCatching { repository.downloadUpdate(tampered) }.isFailure)
        assertFalse(apk.exists())
        // A SellerRepository built directly on a new SellerSessionStore refuses checkForUpdate
        // with IllegalStateException.
        assertTrue(runCatching { SellerRepository(SellerSessionStore(app)).checkForUpdate() }.exceptionOrNull() is IllegalStateException)
    }
}
