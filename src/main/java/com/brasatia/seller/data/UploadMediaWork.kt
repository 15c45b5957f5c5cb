/*
 * Uploads seller media bytes by first asking the API for a presigned URL and PUTting the bytes
 * there, falling back to a direct authenticated POST when getting the URL or the PUT fails. On the
 * presigned path the response is built locally; on the direct path it is decoded from the server's
 * JSON.
 */
package com.brasatia.seller.data

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal suspend fun SellerApiClient.uploadMediaWork(bytes: ByteArray, contentType: String, kind: String, filename: String): SellerMediaUploadResponse {
    // Kind and filename are encoded once and reused in both query strings.
    val encodedKind = URLEncoder.encode(kind, "UTF-8")
    val encodedFilename = URLEncoder.encode(filename, "UTF-8")

    // Prefer a presigned upload URL; any failure falls through to the direct upload below.
    val signed = runCatching {
        requestJson<SellerMediaUploadUrlResponse>(
            path = "/media/upload-url?kind=${encodedKind}&filename=${encodedFilename}",
            method = "POST",
            auth = true,
        )
    }.getOrNull()

    if (signed != null) {
        val uploaded = runCatching {
            val uploadConnection = (URL(signed.uploadUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "PUT"
                connectTimeout = 15000
                readTimeout = 30000
                doOutput = true
                // A server-supplied content type overrides the caller's, and the same choice is
                // reported in the returned response.
                setRequestProperty("Content-Type", signed.contentType ?: contentType)
            }
            try {
                uploadConnection.outputStream.use { it.write(bytes) }
                // A status outside 200..299 or any thrown exception yields false, which sends
                // control to the direct upload.
                uploadConnection.responseCode in 200..299
            } finally {
                uploadConnection.disconnect()
            }
        }.getOrDefault(false)

        if (uploaded) {
            // Size comes from the local byte array, not from a server reply.
            return SellerMediaUploadResponse(
                url = signed.url,
                filename = signed.filename,
                key = signed.key,
                size = bytes.size.toLong(),
                contentType = signed.contentType ?: contentType,
            )
        }
    }

    val fallbackConnection = (URL("${baseUrl()}/media/upload?kind=$encodedKind&filename=$encodedFilename").openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"
        connectTimeout = 15000
        readTimeout = 30000
        doOutput = true
        setRequestProperty("Accept", "application/json")
        setRequestProperty("Content-Type", contentType)
        // Blank header values are skipped rather than sent empty.
        authHeaders("/media/upload").forEach { (key, value) ->
            if (value.isNotBlank()) {
                setRequestProperty(key, value)
            }
        }
    }

    fallbackConnection.outputStream.use { it.write(bytes) }
    // The payload is read before the status check so its error message can go into the exception.
    val payload = responsePayload(fallbackConnection)
    if (fallbackConnection.responseCode !in 200..299) {
        throw IllegalStateException(payload.errorMessage ?: "Media upload failed (${fallbackConnection.responseCode})")
    }
    // A null body falls back to an empty JSON object.
    return json.decodeFromString(SellerMediaUploadResponse.serializer(), payload.body ?: "{}")
}
