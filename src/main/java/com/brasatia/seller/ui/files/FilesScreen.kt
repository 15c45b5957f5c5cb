/*
 * Compose screen for a seller's media library: it lists images and videos, filters them by folder,
 * uploads new media from the system pickers, creates folders, and renames, moves or deletes single
 * files. The list and folders first come from the local SellerFilesStore; when the session has a
 * seller id, a remote fetch replaces them and writes them back into the store. Every mutation runs
 * in a coroutine from the screen's scope, calls the repository when a seller id exists (otherwise
 * only the store), then reloads the file or folder list into state. A counter of running uploads
 * disables both pickers until every upload has ended.
 */
package com.brasatia.seller.ui.files

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.rememberCoroutineScope
import com.brasatia.seller.data.SellerFileAsset
import com.brasatia.seller.data.SellerFilesStore
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun FilesScreen(repository: SellerRepository) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so the store is built once per composition of this screen, not on every
    // recomposition.
    val store = remember { SellerFilesStore(context) }
    // The list starts from the local cache, so the screen has content before the remote fetch in
    // LaunchedEffect finishes.
    // The states the file actions (SaveUrlAction, MoveFileAction, DeleteFileAction) write are held
    // as MutableState and read here through delegates.
    val filesState = remember { mutableStateOf(store.load()) }
    var files by filesState
    val foldersState = remember { mutableStateOf(store.loadFolders()) }
    var folders by foldersState
    // "All" is not a real folder but the no-filter choice; an upload made while it is active goes
    // to "Unsorted" instead.
    val activeFolderState = remember { mutableStateOf("All") }
    var activeFolder by activeFolderState
    var folderDraft by remember { mutableStateOf("") }
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val urlState = remember { mutableStateOf("") }
    var url by urlState
    val kindState = remember { mutableStateOf("image") }
    var kind by kindState
    val messageState = remember { mutableStateOf("") }
    var message by messageState
    // A count rather than a boolean, because several uploads can run at once and the buttons must
    // stay disabled until the last one ends.
    var uploadsRunning by remember { mutableIntStateOf(0) }
    val isUploading = uploadsRunning > 0
    // Null when there is no session; every remote call below is skipped in that case.
    val sellerId = repository.currentSession()?.sellerId

    // Writes each fetched file into the store one by one, then shows exactly the passed list
    // rather than what the store now holds.
    fun cacheAndSet(nextFiles: List<SellerFileAsset>) {
        nextFiles.forEach { store.save(it) }
        files = nextFiles
        folders = store.loadFolders()
    }

    // Keyed on sellerId, so the fetch runs again when a session appears or changes; with no seller
    // id nothing is fetched and the cached lists stay.
    LaunchedEffect(sellerId) {
        val resolvedSellerId = sellerId ?: return@LaunchedEffect
        // Any failure in the fetch is swallowed here, leaving the cached lists on screen with no
        // message.
        runCatching {
            val remoteFolders = repository.listSellerFileFolders(resolvedSellerId)
            val nextFiles = repository.listSellerFiles(resolvedSellerId)
            remoteFolders.forEach { store.saveFolder(it) }
            cacheAndSet(nextFiles)
            // Overrides the folders cacheAndSet just set, putting "Unsorted" first and keeping
            // first occurrences; with remote ["Promo"] and store ["Promo", "Drafts"] the result is
            // ["Unsorted", "Promo", "Drafts"].
            folders = (listOf("Unsorted") + remoteFolders + store.loadFolders()).distinct()
        }
    }

    // Uploads the picked media, records it in the active folder and refreshes the cached list.
    fun saveUploaded(uri: Uri, uploadKind: String) {
        // Incremented synchronously, before the coroutine starts, so the picker buttons are
        // disabled on the very next recomposition.
        uploadsRunning++
        message = ""
        scope.launch {
            try {
                val contentType = context.contentResolver.getType(uri)
                    ?: if (uploadKind == "video") "video/mp4" else "image/jpeg"
                // The order of checks matters: "video/webm" matches "webm" before the generic
                // "video" branch, "video/quicktime" gives "mov", and a type such as "image/webp"
                // matches nothing and falls back to "jpg".
                val extension = when {
                    contentType.contains("png") -> "png"
                    contentType.contains("webm") -> "webm"
                    contentType.contains("quicktime") -> "mov"
                    contentType.contains("video") -> "mp4"
                    else -> "jpg"
                }
                // The whole file is read into memory, off the main thread. A null stream throws, and
                // the catch below turns that into the on-screen message.
                val bytes = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
                    ?: error("Unable to read selected media.")
                // The upload name is the kind, an underscore, the current epoch millis and the
                // extension, for example "image_<millis>.png".
                val uploaded = repository.uploadMedia(uploadKind, "${uploadKind}_${System.currentTimeMillis()}.$extension", contentType, bytes)
                // activeFolder is read here, after the upload returns, so the folder selected at
                // that moment is the one used.
                val targetFolder = if (activeFolder == "All") "Unsorted" else activeFolder
                val asset = if (sellerId == null) {
                    // Without a seller the asset is built locally; a blank server filename is
                    // replaced by the kind plus epoch millis.
                    SellerFileAsset(name = uploaded.filename.ifBlank { "${uploadKind}_${System.currentTimeMillis()}" }, url = uploaded.url, kind = uploadKind, folder = targetFolder)
                } else {
                    repository.saveSellerFile(
                        sellerId = sellerId,
                        name = uploaded.filename.ifBlank { "${uploadKind}_${System.currentTimeMillis()}" },
                        url = uploaded.url,
                        kind = uploadKind,
                        folder = targetFolder,
                        contentType = uploaded.contentType,
                    )
                }
                // store.save returns the updated cached list, which is shown at once before any
                // remote refresh.
                files = store.save(asset)
                if (sellerId != null) {
                    // With a seller, the server list replaces the local one and each entry is
                    // cached again.
                    files = repository.listSellerFiles(sellerId).also { refreshed -> refreshed.forEach { store.save(it) } }
                }
                folders = store.loadFolders()
                message = "Uploaded to Files."
            } catch (error: Exception) {
                // Covers the unreadable-stream error above as well as upload and save failures.
                message = error.message ?: "Upload failed."
            } finally {
                // This runs on success and on failure, so the picker buttons are enabled again once
                // the last running upload ends.
                uploadsRunning--
            }
        }
    }

    // Each picked image starts its own upload, so picking three images raises uploadsRunning to 3.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        uris.forEach { saveUploaded(it, "image") }
    }

    // The picker returns null when the user cancels, in which case nothing is uploaded.
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) saveUploaded(uri, "video")
    }

    // Folder matching is exact and case-sensitive; "All" disables the filter.
    val visibleFiles = files.filter { activeFolder == "All" || it.folder == activeFolder }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Files", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
            Text(
                "Upload images and videos, organize them in folders, then reuse them in product forms.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Folders", fontWeight = FontWeight.SemiBold)
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Folders of listed files are shown too, so a file moved to a new folder can be
                    // filtered at once.
                    (listOf("All") + folders + files.map { it.folder }).distinct().forEach { folder ->
                        FilterChip(
                            selected = activeFolder == folder,
                            onClick = { activeFolder = folder },
                            label = { Text(folder) },
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    OutlinedTextField(folderDraft, { folderDraft = it }, modifier = Modifier.weight(1f), label = { Text("New folder") }, singleLine = true)
                    Button(
                        onClick = {
                            val created = folderDraft.trim()
                            if (created.isBlank()) return@Button
                            store.saveFolder(created)
                            val resolvedSellerId = sellerId
                            scope.launch {
                                if (resolvedSellerId == null) {
                                    folders = store.loadFolders()
                                } else try {
                                    repository.createSellerFileFolder(resolvedSellerId, created)
                                    // The first listing is written into the store; the list shown
                                    // comes from a second listing merged with the store, again
                                    // with "Unsorted" first.
                                    repository.listSellerFileFolders(resolvedSellerId).forEach { store.saveFolder(it) }
                                    folders = (listOf("Unsorted") + repository.listSellerFileFolders(resolvedSellerId) + store.loadFolders()).distinct()
                                } catch (error: Exception) {
                                    // A failed remote call leaves the folder in the local store only.
                                    folders = store.loadFolders()
                                    message = error.message ?: "Folder could not be created."
                                }
                                // Runs after both branches, so the new folder is selected and the
                                // draft cleared even when the remote create failed.
                                activeFolder = created
                                folderDraft = ""
                            }
                        },
                    ) { Text("Add") }
                }
            }
        }

        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Add media", fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both buttons share the same uploading flag, but only this one changes its
                    // label while uploads run.
                    Button(onClick = { imagePicker.launch("image/*") }, enabled = !isUploading) { Text(if (isUploading) "Uploading..." else "Add images") }
                    Button(onClick = { videoPicker.launch("video/*") }, enabled = !isUploading) { Text("Add video") }
                }
                OutlinedTextField(name, { name = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Label") }, singleLine = true)
                OutlinedTextField(url, { url = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Media URL") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = kind == "image", onClick = { kind = "image" }, label = { Text("Image") })
                    FilterChip(selected = kind == "video", onClick = { kind = "video" }, label = { Text("Video") })
                }
                // The action receives the state holders themselves rather than their current
                // values, together with sellerId as read in this composition.
                Button(
                    onClick = SaveUrlAction(scope, urlState, messageState, activeFolderState, sellerId, repository, store, nameState, kindState, filesState, foldersState),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Save uploaded media") }
                // Shared by uploads, folder creation and renames; an upload clears it when it
                // starts.
                if (message.isNotBlank()) Text(message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            }
        }

        // Counts all files, not just the visible ones, so the totals stay the same while the
        // folder filter changes.
        Text("${files.count { it.kind == "image" }} images / ${files.count { it.kind == "video" }} videos", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Ids serve as lazy-list keys, so they must be unique within visibleFiles, because
            // Compose rejects duplicate keys.
            items(visibleFiles, key = { it.id }) { file ->
                var fileName by remember(file.id) { mutableStateOf(file.name) }
                var moveFolder by remember(file.id) { mutableStateOf(file.folder) }
                Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Shows the stored name, not the draft, so the title changes only after
                        // the save reloads the list.
                        Text(file.name, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text("${file.kind} / ${file.folder} / ${file.url}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        OutlinedTextField(fileName, { fileName = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Rename") }, singleLine = true)
                        Button(
                            onClick = {
                                scope.launch {
                                    try {
                                        // Without a seller only the local metadata is changed.
                                        val updated = sellerId?.let { repository.updateSellerFile(it, file.id, name = fileName) }
                                            ?: store.saveFileMetadata(file.id, fileName, file.folder)
                                        // A non-null result is written into the cache before the
                                        // list is reloaded.
                                        updated?.let { store.save(it) }
                                        // The list is reloaded from the server (and each entry
                                        // re-cached) when there is a seller, otherwise from the
                                        // local store.
                                        files = sellerId?.let { repository.listSellerFiles(it).also { nextFiles -> nextFiles.forEach { store.save(it) } } } ?: store.load()
                                    } catch (error: Exception) {
                                        message = error.message ?: "Rename failed."
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Save name") }
                        OutlinedTextField(moveFolder, { moveFolder = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Move to folder") }, singleLine = true)
                        // moveFolder is passed as its value at this composition; each edit
                        // recomposes the item and builds a new action with the current text.
                        Button(
                            onClick = MoveFileAction(scope, sellerId, store, file, moveFolder, repository, filesState),
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Move file") }
                        // Like the move action, it is given only filesState among the screen's
                        // states, not messageState or foldersState.
                        OutlinedButton(
                            onClick = DeleteFileAction(scope, sellerId, store, file, repository, filesState),
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Delete file") }
                    }
                }
            }
            // Added after the items, so it shows both when the filter matches nothing and when
            // there are no files at all.
            if (visibleFiles.isEmpty()) item { Text("No files in this folder yet.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
