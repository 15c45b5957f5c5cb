/*
 * Checks on-device rules that need no backend: SellerValidators on store and product drafts, and
 * the persistence of SellerFilesStore and ProductDraftStore in the Robolectric application
 * context. Each test builds its stores straight from the context, so a later load reads what the
 * same test saved.
 */
package com.brasatia.seller.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The validators and the two on-device stores that the product form and the files screen rest on. */
@RunWith(RobolectricTestRunner::class)
class SellerLocalRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun validatorsNameEachFailingField() {
        // " A " still fails verifiedName, and the missing location fails as well; the errors come
        // back in that field order.
        assertEquals(listOf("verifiedName", "location"), SellerValidators.validateStoreDraft(SellerStoreDraft(verifiedName = " A ")).map { it.field })
        assertTrue(SellerValidators.validateStoreDraft(SellerStoreDraft(verifiedName = "Acme", location = "Ningbo")).isEmpty())
        val draft = ProductDraft(name = "Lamp", description = "Brass desk lamp", basePrice = "12", bulkPrice = "10", moq = "5")
        assertTrue(SellerValidators.validateProductDraft(draft).isEmpty())
        assertEquals(
            listOf("name", "description", "basePrice", "bulkPrice", "moq"),
            SellerValidators.validateProductDraft(ProductDraft(name = "L", description = "short", basePrice = "0", bulkPrice = "abc", moq = "2.5")).map { it.field }
        )
        // A negative value is clamped to 0 after trimming, while text that is not a number gives
        // null instead of an error.
        assertEquals(0, SellerValidators.parseYearsActive(" -3 "))
        assertEquals(null, SellerValidators.parseYearsActive("many"))
    }

    @Test
    fun filesStoreKeysByUrlAndKeepsFoldersOfItsFiles() {
        val store = SellerFilesStore(context)
        val first = SellerFileAsset(name = "a.png", url = "/media/files/a", kind = "image", folder = "Catalog", createdAt = 1)
        store.save(first)
        // A second asset with the same url but a new id replaces the first, so only the renamed
        // entry is left.
        store.save(first.copy(id = "other", name = "renamed.png", createdAt = 2))
        assertEquals(listOf("renamed.png"), store.load().map { it.name })
        // Unsorted is listed first even though no file is in it, followed by the folders that
        // files use.
        assertEquals(listOf("Unsorted", "Catalog"), store.loadFolders())
        // A blank folder name sends the file to Unsorted instead of to a folder named by spaces.
        store.moveToFolder("other", "  ")
        assertEquals("Unsorted", store.load().single().folder)
        store.remove("other")
        assertTrue(store.load().isEmpty())
    }

    @Test
    fun productDraftStoreRoundTripsAndDropsBlankListEntries() {
        val store = ProductDraftStore(context)
        // A seller with nothing saved loads the default draft.
        assertEquals(ProductDraft(), store.load("seller_1"))
        val draft = ProductDraft(name = "Lamp", basePrice = "12", images = listOf(" /media/files/a ", " "), sampleAvailable = true)
        store.save("seller_1", draft)
        // On save, list entries are trimmed and blank ones are dropped, so the loaded draft
        // differs from the saved one only in images.
        assertEquals(draft.copy(images = listOf("/media/files/a")), store.load("seller_1"))
        store.clear("seller_1")
        assertEquals(ProductDraft(), store.load("seller_1"))
    }
}
