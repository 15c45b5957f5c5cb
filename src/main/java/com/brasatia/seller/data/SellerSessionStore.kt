/*
 * Keeps the seller session, API base address and active store id in one preferences file named
 * "seller_session". It tries encrypted preferences first and falls back to ordinary private
 * preferences. loadSession rebuilds a session only when role, userId and token are all present.
 * clearSession drops the session and the store choice but keeps the base address. Writes use
 * apply, so later reads on the same object see them at once.
 */
package com.brasatia.seller.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SellerSessionStore(context: Context) {
    private val prefs = encryptedPrefs(context)

    private fun encryptedPrefs(context: Context): SharedPreferences {
        return try {
            // Key names use AES256_SIV, which is deterministic so the same name always finds its
            // entry; values use AES256_GCM.
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                context,
                "seller_session",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (error: Exception) {
            Log.e("SellerSessionStore", "Encrypted prefs unavailable, falling back to plaintext storage", error)
            context.getSharedPreferences("seller_session", Context.MODE_PRIVATE)
        }
    }

    fun loadSession(): SellerSession? {
        // Missing and whitespace-only values both end up empty, so the check below returns null
        // instead of a partial session.
        val role = prefs.getString("role", null)?.trim().orEmpty()
        val userId = prefs.getString("userId", null)?.trim().orEmpty()
        val token = prefs.getString("token", null)?.trim().orEmpty()
        if (role.isBlank() || userId.isBlank() || token.isBlank()) return null
        // A blank stored sellerId becomes null.
        return SellerSession(
            role = role,
            userId = userId,
            sellerId = prefs.getString("sellerId", null)?.trim()?.takeIf { it.isNotBlank() },
            token = token,
        )
    }

    /**
     * Values are written untrimmed; a null sellerId removes that key, so an earlier seller id is
     * not kept.
     */
    fun saveSession(session: SellerSession) {
        prefs.edit()
            .putString("role", session.role)
            .putString("userId", session.userId)
            .putString("sellerId", session.sellerId)
            .putString("token", session.token)
            .apply()
    }

    /**
     * The base address is kept, but activeStoreId goes, so the next session starts with no
     * selected store.
     */
    fun clearSession() {
        prefs.edit()
            .remove("role")
            .remove("userId")
            .remove("sellerId")
            .remove("activeStoreId")
            .remove("token")
            .apply()
    }

    /**
     * A stored "  " trims to blank and also yields the default.
     */
    fun loadBaseUrl(): String {
        return prefs.getString("baseUrl", "https://seller-api.example/api")
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: "https://seller-api.example/api"
    }

    fun saveBaseUrl(baseUrl: String) {
        prefs.edit().putString("baseUrl", baseUrl.trim()).apply()
    }

    fun loadActiveStoreId(): String? {
        return prefs.getString("activeStoreId", null)?.trim()?.takeIf { it.isNotBlank() }
    }

    /**
     * Null or blank input, e.g. " ", stores null, which removes the key.
     */
    fun saveActiveStoreId(storeId: String?) {
        prefs.edit()
            .putString("activeStoreId", storeId?.trim()?.takeIf { it.isNotBlank() })
            .apply()
    }
}
