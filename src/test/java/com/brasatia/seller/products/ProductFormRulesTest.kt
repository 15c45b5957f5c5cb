/*
 * Tests the product form's rules outside Compose by calling its action objects (NextStepAction,
 * SubmitAction, ChangeCurrency, AddUploadedImage and the media pickers) on plain mutable state,
 * and checks the conversion between a saved product and its draft. The fields, step, errors and
 * message are instance fields, and JUnit makes a new instance for each test, so every test starts
 * from a blank form.
 */
package com.brasatia.seller.products

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.brasatia.seller.SellerApplication
import com.brasatia.seller.TestBackend
import com.brasatia.seller.data.CurrencyDefinition
import com.brasatia.seller.data.ProductDraft
import com.brasatia.seller.data.ProductDraftStore
import com.brasatia.seller.data.SellerFileAsset
import com.brasatia.seller.data.SellerFilesStore
import com.brasatia.seller.data.toDraft
import com.brasatia.seller.ui.products.AddUploadedImage
import com.brasatia.seller.ui.products.ChangeCurrency
import com.brasatia.seller.ui.products.NextStepAction
import com.brasatia.seller.ui.products.ProductEditState
import com.brasatia.seller.ui.products.ProductEditViewModel
import com.brasatia.seller.ui.products.ProductFormFields
import com.brasatia.seller.ui.products.ProductImagePickerUpload
import com.brasatia.seller.ui.products.SubmitAction
import com.brasatia.seller.ui.products.parseReelVideos
import com.brasatia.seller.ui.products.pickProductVideo
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductFormRulesTest {
    /**
     * USD has rate 1.0 and CNY 7.2, both with 2 decimals; the price conversions below follow from
     * these.
     */
    private val currencies = mutableStateOf(listOf(CurrencyDefinition("USD", "US Dollar", "$", 2, 1.0), CurrencyDefinition("CNY", "Yuan", "¥", 2, 7.2)))
    private val f = ProductFormFields()
    private val step = mutableIntStateOf(0)
    private val errors = mutableStateOf(emptyMap<String, String>())
    private val message = mutableStateOf("")

    /**
     * Built from the current state objects and invoked at once; it reads and writes them in place,
     * so the test sees step, errors and message change.
     */
    private fun next() = NextStepAction(step, f.name, f.description, f.factoryId, f.basePrice, f.inputCurrency, currencies, f.bulkPrice, f.moq, f.images,
        f.reelVideosText, f.leadTimeDays, f.incoterm, f.paymentTerms, f.sampleAvailable, f.samplePriceUsd, f.customization, f.supplierSku,
        f.packagingNotes, f.dispatchSlaDays, f.internalNotes, errors, message)()

    @Test fun stepsCheckTheirOwnFieldsAndSubmitReturnsToTheFirstInvalidStep() {
        // Starting on step 1 with a blank name shows that Next checks only the current step's
        // fields.
        step.intValue = 1
        f.basePrice.value = "5"; f.bulkPrice.value = "4"; f.moq.value = "0"
        // A zero moq is the only error on this step, so the step stays at 1 with only moq flagged.
        next()
        assertEquals(1, step.intValue)
        assertEquals(setOf("moq"), errors.value.keys)
        f.moq.value = "10"
        next() // the blank name belongs to step 0 and does not hold step 1 back
        assertEquals(2, step.intValue)
        step.intValue = 3
        // The failing checks must stop SubmitAction before this view model is asked to save.
        val viewModel = ProductEditViewModel(ApplicationProvider.getApplicationContext<SellerApplication>().repository)
        SubmitAction(viewModel, "", f.name, f.description, f.factoryId, f.basePrice, f.inputCurrency, currencies, f.bulkPrice, f.moq, f.images,
            f.reelVideosText, f.leadTimeDays, f.incoterm, f.paymentTerms, f.sampleAvailable, f.samplePriceUsd, f.customization, f.supplierSku,
            f.packagingNotes, f.dispatchSlaDays, f.internalNotes, errors, message, step)()
        // Submit checks every step and jumps back to the first one with an error, step 0 here with
        // its blank name and description; the view model stays Idle because nothing was sent.
        assertEquals(0, step.intValue)
        assertEquals(setOf("name", "description"), errors.value.keys)
        assertEquals(ProductEditState.Idle, viewModel.uiState.value)
    }

    @Test fun currencyChangeKeepsThePriceValueAndTheDraftIsInUsd() {
        f.basePrice.value = "10"; f.bulkPrice.value = "8.5"; f.samplePriceUsd.value = "n/a"
        val change = ChangeCurrency(f.basePrice, f.inputCurrency, currencies, f.bulkPrice, f.samplePriceUsd)
        // Switching to CNY multiplies by 7.2 and formats to two decimals: 10 becomes 72.00 and 8.5
        // becomes 61.20, while the sample price that is not a number is left as typed.
        change("CNY")
        assertEquals(listOf("CNY", "72.00", "61.20", "n/a"), listOf(f.inputCurrency, f.basePrice, f.bulkPrice, f.samplePriceUsd).map { it.value })
        // draft divides back by the rate, giving "10" and "8.5" in USD whatever currency is on
        // screen.
        assertEquals(listOf("10", "8.5"), f.draft(currencies).let { listOf(it.basePrice, it.bulkPrice) })
        change("USD")
        // Back in USD, 72.00 / 7.2 gives 10.00, the value before the round trip.
        assertEquals("10.00", f.basePrice.value)
    }

    @Test fun imagesStopAtEightAndVideosAtFive() = runBlocking {
        val viewModel = ProductEditViewModel(TestBackend.appRepository())
        val context = ApplicationProvider.getApplicationContext<Application>()
        val uris = (1..3).map { Uri.parse("content://picked/$it") }
        // Each picked URI is registered with the shadow content resolver, so the uploader can read
        // three bytes from it.
        uris.forEach { shadowOf(context.contentResolver).registerInputStream(it, ByteArrayInputStream(byteArrayOf(1, 2, 3))) }
        val images = mutableStateOf((1..6).map { "/media/files/old$it" })
        val mediaError = mutableStateOf("")
        val files = mutableStateOf(emptyList<SellerFileAsset>())
        val folders = mutableStateOf(emptyList<String>())
        val store = SellerFilesStore(context)
        // Six existing images plus three picked would make nine; the upload stops at eight and
        // sets the limit message.
        ProductImagePickerUpload(uris, images, "Unsorted", store, context, viewModel, files, folders, mediaError, mutableStateOf(true)).upload()
        assertEquals(8, images.value.size)
        assertEquals("Only 8 images can be attached.", mediaError.value)
        // Adding directly when eight are already attached leaves the list unchanged.
        AddUploadedImage(images)("/media/files/ninth")
        assertEquals(8, images.value.size)
        val videos = (1..5).map { "/media/files/video$it" }
        val reelText = mutableStateOf(videos.joinToString("\n"))
        // With five reel videos already listed, picking another leaves the parsed list equal to
        // the original five.
        pickProductVideo(uris[2], "Unsorted", store, context, viewModel, reelText, files, folders, mediaError, mutableStateOf(true))
        assertEquals(videos, parseReelVideos(reelText))
    }

    @Test fun draftConvertsToAProductAndBack() = runBlocking {
        val repository = TestBackend.appRepository()
        val sellerId = repository.currentSession()!!.sellerId!!
        val draft = ProductDraft(
            name = "Bamboo tray", description = "Hand-made bamboo serving tray", basePrice = "12.5", bulkPrice = "9.75", moq = "20",
            images = listOf("/media/files/a", "/media/files/b"), reelVideos = listOf("/media/files/v"), leadTimeDays = "7", incoterm = "FOB",
            paymentTerms = "30% deposit", sampleAvailable = true, samplePriceUsd = "3.5", customization = "Logo print", supplierSku = "BT-1",
            packagingNotes = "Boxed", dispatchSlaDays = "3", internalNotes = "Check glue"
        )
        val saved = repository.getProduct(sellerId, repository.saveProduct(sellerId, draft).id)
        // Every field of the draft survives saving and reloading, so toDraft rebuilds exactly the
        // draft that was saved.
        assertEquals(draft, saved.toDraft())
        // With an empty images list, toDraft falls back to the single cover image, and to an empty
        // list when the cover is blank as well.
        assertEquals(listOf("/media/files/cover"), saved.copy(images = emptyList(), image = "/media/files/cover").toDraft().images)
        assertTrue(saved.copy(images = emptyList(), image = "").toDraft().images.isEmpty())
        val drafts = ProductDraftStore(ApplicationProvider.getApplicationContext())
        // The local draft store keeps factoryId as well.
        drafts.save(sellerId, draft.copy(factoryId = "store_1"))
        assertEquals(draft.copy(factoryId = "store_1"), drafts.load(sellerId))
    }
}
