/*
 * Keeps a list of seller file records and a list of folder names in two JSON files under the app's
 * private files directory. Each change reads the whole file, builds a new list and rewrites that
 * file completely. Reads rebuild records, drop incomplete entries and sort newest first. Saving or
 * moving a file also records its folder, so the folder list always includes every folder a file
 * uses.
 */
package com.brasatia.seller.data

import android.content.Context
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

const val DEFAULT_SELLER_FILE_FOLDER = "Unsorted"

class SellerFilesStore(context: Context) {
    private val file = File(context.filesDir, "seller-files.json")
    private val foldersFile = File(context.filesDir, "seller-file-folders.json")

    fun load(): List<SellerFileAsset> {
        if (!file.exists()) return emptyList()
        val array = JSONArray(file.readText())
        return (0 until array.length()).mapNotNull { index ->
            val entry = array.optJSONObject(index) ?: return@mapNotNull null
            val url = entry.optString("url").trim()
            val kind = entry.optString("kind").trim()
            // Entries without a url or kind are skipped; the other fields fall back to defaults,
            // so older or partial entries still load.
            if (url.isBlank() || kind.isBlank()) return@mapNotNull null
            SellerFileAsset(
                id = entry.optString("id").ifBlank { UUID.randomUUID().toString() },
                name = entry.optString("name").ifBlank { url.substringAfterLast("/") },
                url = url,
                kind = kind,
                folder = entry.optString("folder").ifBlank { DEFAULT_SELLER_FILE_FOLDER },
                createdAt = entry.optLong("createdAt", System.currentTimeMillis()),
            )
        }.sortedByDescending { it.createdAt }
    }

    fun loadFolders(): List<String> {
        val persisted = if (foldersFile.exists()) {
            runCatching {
                val array = JSONArray(foldersFile.readText())
                (0 until array.length()).mapNotNull { index ->
                    array.optString(index).trim().takeIf { it.isNotBlank() }
                }
            }.getOrDefault(emptyList())
        } else {
            emptyList()
        }
        val assetFolders = load().map { it.folder.ifBlank { DEFAULT_SELLER_FILE_FOLDER } }
        // distinct keeps the first occurrence, so "Unsorted" always comes first, then saved
        // folders in stored order, then folders found only on files.
        return (listOf(DEFAULT_SELLER_FILE_FOLDER) + persisted + assetFolders).distinct()
    }

    fun saveFolder(name: String): List<String> {
        val safeName = name.trim().ifBlank { DEFAULT_SELLER_FILE_FOLDER }
        // loadFolders already merges in the folders files use, so writing this list also saves
        // those folders to the folder file.
        val next = (loadFolders() + safeName).distinct()
        persistFolders(next)
        return next
    }

    fun save(asset: SellerFileAsset): List<SellerFileAsset> {
        saveFolder(asset.folder)
        // The url decides identity here, so saving the same url replaces the old entry; with 80
        // entries stored, a new url pushes the count to 81 and the last entry (the oldest by
        // createdAt) is dropped.
        val next = (listOf(asset) + load().filterNot { it.url == asset.url }).take(80)
        persist(next)
        return next
    }

    fun moveToFolder(id: String, folder: String): List<SellerFileAsset> {
        val safeFolder = folder.trim().ifBlank { DEFAULT_SELLER_FILE_FOLDER }
        // The folder is recorded even when no file has this id; the file list is then rewritten
        // unchanged.
        saveFolder(safeFolder)
        val next = load().map { asset ->
            if (asset.id == id) asset.copy(folder = safeFolder) else asset
        }
        persist(next)
        return next
    }

    /** Renames and refiles one stored file; null when no file has that id. */
    fun saveFileMetadata(id: String, name: String, folder: String): SellerFileAsset? {
        val current = load().firstOrNull { it.id == id } ?: return null
        val updated = current.copy(name = name.trim().ifBlank { current.name }, folder = folder.trim().ifBlank { DEFAULT_SELLER_FILE_FOLDER })
        // The copy keeps its url, id and createdAt, so save replaces the old entry in place rather
        // than adding a new one.
        save(updated)
        return updated
    }

    fun remove(id: String): List<SellerFileAsset> {
        // An unknown id leaves the list unchanged, but the file is still rewritten.
        val next = load().filterNot { it.id == id }
        persist(next)
        return next
    }

    private fun persist(files: List<SellerFileAsset>) {
        val array = JSONArray()
        files.forEach { asset ->
            array.put(
                JSONObject()
                    .put("id", asset.id)
                    .put("name", asset.name)
                    .put("url", asset.url)
                    .put("kind", asset.kind)
                    .put("folder", asset.folder.ifBlank { DEFAULT_SELLER_FILE_FOLDER })
                    .put("createdAt", asset.createdAt),
            )
        }
        file.writeText(array.toString())
    }

    private fun persistFolders(folders: List<String>) {
        val array = JSONArray()
        folders
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .forEach { folder -> array.put(folder) }
        // Names are trimmed, blanks dropped and duplicates removed again before writing.
        foldersFile.writeText(array.toString())
    }
}
