/*
 * Drives the files screen against the TestBackend repository and checks each action on the backend
 * as well as on screen. The first test creates a folder, saves a media URL into it, renames and
 * moves that file, then uploads an image through the picker and deletes it. remote and waitRemote
 * re-read the backend list for seller_1, so each step can wait for the server. The second test
 * stops the stub server and checks that errors are shown while a new folder is still kept in
 * SellerFilesStore. The third calls SellerFilesStore directly to check how metadata saves trim
 * values and replace records.
 */
package com.brasatia.seller.ui.files

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brasatia.seller.TestBackend
import com.brasatia.seller.TestSellerNavHost
import com.brasatia.seller.data.SellerFileAsset
import com.brasatia.seller.data.SellerFilesStore
import com.brasatia.seller.ui.RegisterComposeHostActivity
import com.brasatia.seller.ui.answerPicker
import com.brasatia.seller.ui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class FilesScreenTest {
    @get:Rule(order = 0) val host = RegisterComposeHostActivity()
    /**
     * Activity-backed, so that answerPicker and SellerFilesStore can use rule.activity.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun foldersUploadUrlRenameMoveAndDeleteReachTheBackend() {
        val repository = TestBackend.appRepository()
        fun remote() = runBlocking { repository.listSellerFiles("seller_1") }
        // Polls the backend, not the screen, for up to 10 seconds until check holds.
        fun waitRemote(check: (List<SellerFileAsset>) -> Boolean) = rule.waitUntil(10_000) { check(remote()) }
        rule.setContent { TestSellerNavHost(repository, start = "files") }
        rule.waitForText("spec-sheet.txt")

        rule.onNodeWithText("New folder").performTextInput("Samples")
        rule.onNodeWithText("Add").performClick()
        // The empty-folder text shows that the new folder was opened.
        rule.waitForText("No files in this folder yet.")
        assertEquals(true, "Samples" in runBlocking { repository.listSellerFileFolders("seller_1") })

        rule.onNodeWithText("Media URL").performTextInput("ftp://cdn.example/banner.png")
        rule.onNodeWithText("Save uploaded media").performClick()
        // An ftp URL is refused before anything is saved.
        rule.onNodeWithText("Use a valid http, https, or app media URL.").assertExists()
        rule.onNodeWithText("Media URL").performTextReplacement("https://cdn.example/banner.png")
        rule.onNodeWithText("Label").performTextInput("Banner")
        rule.onNodeWithText("Save uploaded media").performClick()
        rule.waitForText("Saved to Files.")
        val saved = remote().single { it.name == "Banner" }
        // The file lands in the folder that is open, Samples.
        assertEquals("Samples", saved.folder)

        rule.onNodeWithText("Rename").performTextReplacement("Hero banner")
        rule.onNodeWithText("Save name").performClick()
        waitRemote { files -> files.any { it.id == saved.id && it.name == "Hero banner" } }
        // The rename reloads the list; the move starts once that reload has shown the new name.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Hero banner") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Move to folder").performTextReplacement("Archive")
        rule.onNodeWithText("Move file").performClick()
        waitRemote { files -> files.any { it.id == saved.id && it.folder == "Archive" } }
        // Moving the only file out of Samples leaves the open folder empty again.
        rule.waitForText("No files in this folder yet.")

        rule.onNodeWithText("Add images").performClick()
        rule.activity.answerPicker("photo.png", ByteArray(1_024) { it.toByte() })
        rule.waitForText("Uploaded to Files.")
        // The uploaded image goes to the open folder, Samples.
        val uploaded = remote().single { it.kind == "image" && it.folder == "Samples" }
        rule.onNodeWithText("Delete file").performClick()
        waitRemote { files -> files.none { it.id == uploaded.id } }
        rule.waitForText("No files in this folder yet.")
        // Deleting removes the file from the local store too, not only from the backend.
        assertEquals(null, SellerFilesStore(rule.activity).load().firstOrNull { it.id == uploaded.id })
    }

    @Test
    fun offlineRenameAndNewFolderShowTheErrorAndKeepTheFolderLocally() {
        val repository = TestBackend.appRepository()
        rule.setContent { TestSellerNavHost(repository, start = "files") }
        rule.waitForText("spec-sheet.txt")
        // With the stub stopped, later requests fail, as the Connection refused text then shows.
        TestBackend.stub.stop()
        // Excludes text fields, so the click lands on the folder entry rather than on an input
        // holding the same text.
        rule.onNode(hasText("Unsorted") and !hasSetTextAction()).performClick()
        rule.onNodeWithText("Rename").performTextReplacement("Spec v2")
        rule.onNodeWithText("Save name").performClick()
        rule.waitForText("Connection refused")
        rule.onNodeWithText("New folder").performTextInput("Samples")
        rule.onNodeWithText("Add").performClick()
        rule.waitForText("No files in this folder yet.")
        // The folder is kept in the local store even though the backend could not be reached.
        assertEquals(true, "Samples" in SellerFilesStore(rule.activity).loadFolders())
    }

    @Test
    fun localMetadataSaveRenamesInPlaceAndFilesBlankFoldersUnderUnsorted() {
        val store = SellerFilesStore(rule.activity)
        val file = SellerFileAsset(name = "a.png", url = "/media/files/a", kind = "image", folder = "Catalog")
        store.save(file)
        // An unknown id returns null instead of creating a record.
        assertNull(store.saveFileMetadata("missing", "x", "y"))
        // Name and folder are trimmed, and a folder left blank becomes Unsorted. The updated
        // record is returned.
        assertEquals(file.copy(name = "Hero", folder = "Unsorted"), store.saveFileMetadata(file.id, " Hero ", " "))
        // The record is replaced in place, so the store still holds a single entry.
        assertEquals(listOf(file.copy(name = "Hero", folder = "Unsorted")), store.load())
    }
}
