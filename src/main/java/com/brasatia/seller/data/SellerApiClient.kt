/*
 * Wraps the seller backend's HTTP API. Each public suspend method builds a path, serializes any
 * payload and passes it to requestJson or requestText. Those open an HttpURLConnection against
 * baseUrl, attach headers from authHeaders, follow up to three redirects, and turn non-2xx replies
 * into exceptions carrying the server's detail message. The base URL, session and active store are
 * read from the session store on every request, so changes there apply to the next call without
 * rebuilding the client. Typed endpoints decode with the shared json instance, while the file and
 * folder endpoints parse org.json objects by hand.
 */
package com.brasatia.seller.data

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the whole stream into memory and decodes it as UTF-8 only at the end, so a multi-byte
 * character split across two 8 KB chunks still decodes correctly. The input stream itself is not
 * closed here; the caller owns it.
 */
private fun InputStream.readUtf8(): String = ByteArrayOutputStream().use { output ->
    val buffer = ByteArray(8_192)
    while (true) {
        val read = read(buffer)
        // read returns -1 at end of stream, and a result of 0 also ends the loop.
        if (read <= 0) break
        output.write(buffer, 0, read)
    }
    output.toString(Charsets.UTF_8.name())
}

class SellerApiClient(
    private val sessionStore: SellerSessionStore,
) {
    /**
     * Shared by every typed request and response. Unknown response keys are ignored.
     * Default-valued properties are still written, so for example manualTrackingEnabled = true and
     * empty lists are sent explicitly. A null or unknown enum value for a non-nullable property
     * that has a default falls back to that default.
     */
    internal val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        coerceInputValues = true
    }
    /**
     * Recomputed on every call from the stored value, so it always follows what the session store
     * currently returns.
     */
    internal fun baseUrl(): String = normalizedApiBaseUrl(sessionStore.loadBaseUrl())

    private fun normalizedApiBaseUrl(rawBaseUrl: String): String {
        // A bare host on a default web port gets the "/api" prefix appended.
        val trimmed = rawBaseUrl.trim().trimEnd('/')
        // Blank or whitespace-only input falls back to the fixed default, which already ends in
        // /api.
        if (trimmed.isBlank()) return "https://seller-backend.example/api"
        // A string that URL cannot parse is returned trimmed, without any /api suffix added.
        val parsed = runCatching { URL(trimmed) }.getOrNull() ?: return trimmed
        val path = parsed.path.trimEnd('/')
        if (path.endsWith("/api")) return trimmed
        // URL.port is -1 when no port is written. Example: a root URL with no port, or with port
        // 443, gains /api. The same host with port 8000, or with a non-root path such as /v2, is
        // returned as is.
        val defaultWebPort = parsed.port == -1 || parsed.port == 80 || parsed.port == 443
        val isRoot = path.isBlank() || path == "/"
        return if (defaultWebPort && isRoot) "$trimmed/api" else trimmed
    }

    /**
     * Builds the extra headers for one request path. With no stored session it returns an empty
     * map, so the request goes out without credentials. The bearer token is added for the six
     * listed prefixes, and the role, user id and seller id headers for five of them; /users/ gets
     * only the token. Any other path, such as /currencies, gets no headers.
     */
    internal fun authHeaders(forPath: String): Map<String, String> {
        val session = sessionStore.loadSession() ?: return emptyMap()
        // The active store id from the session store wins over the session's own seller id. If
        // both are missing the value is empty, and callers then skip that header because they drop
        // blank values.
        val activeSellerId = sessionStore.loadActiveStoreId() ?: session.sellerId.orEmpty()
        val headers = mutableMapOf<String, String>()
        // Trimmed so that leading whitespace does not defeat the prefix checks; query strings and
        // deeper segments still match by prefix.
        val path = forPath.trim()
        if (
            path.startsWith("/sellers/") ||
            path.startsWith("/seller-accounts/") ||
            path.startsWith("/users/") ||
            path.startsWith("/media/") ||
            path.startsWith("/agents/") ||
            path.startsWith("/logistics/")
        ) {
            headers["Authorization"] = "Bearer ${session.token}"
        }
        when {
            path.startsWith("/sellers/") -> {
                headers["X-User-Role"] = session.role
                headers["X-User-Id"] = session.userId
                headers["X-Seller-Id"] = activeSellerId
            }
            path.startsWith("/seller-accounts/") -> {
                headers["X-User-Role"] = session.role
                headers["X-User-Id"] = session.userId
                headers["X-Seller-Id"] = activeSellerId
            }
            path.startsWith("/media/") -> {
                headers["X-User-Role"] = session.role
                headers["X-User-Id"] = session.userId
                headers["X-Seller-Id"] = activeSellerId
            }
            path.startsWith("/agents/") -> {
                headers["X-User-Role"] = session.role
                headers["X-User-Id"] = session.userId
                headers["X-Seller-Id"] = activeSellerId
            }
            path.startsWith("/logistics/") -> {
                headers["X-User-Role"] = session.role
                headers["X-User-Id"] = session.userId
                headers["X-Seller-Id"] = activeSellerId
            }
        }
        return headers
    }

    /**
     * The path is appended directly to baseUrl, so it needs a leading slash. Being inline and
     * reified lets each call site pick the kotlinx serializer for T, and the blocking network work
     * runs on the IO dispatcher.
     */
    internal suspend inline fun <reified T : Any> requestJson(
        method: String,
        path: String,
        body: String? = null,
        auth: Boolean = true,
    ): T = withContext(Dispatchers.IO) {
        // A full URL that cannot be parsed throws here, before any connection opens.
        val response = requestText(
            method = method,
            url = URL("${baseUrl()}$path"),
            path = path,
            body = body,
            auth = auth,
            redirects = 0,
        )
        // For Unit the response body is ignored entirely, so endpoints that reply with an empty or
        // non-JSON body do not fail decoding.
        if (T::class == Unit::class) {
            @Suppress("UNCHECKED_CAST")
            Unit as T
        } else {
            // An empty 2xx body reaches the decoder as an empty string and makes decoding throw.
            json.decodeFromString(serializer<T>(), response)
        }
    }

    /**
     * Performs one blocking HTTP exchange and returns the body text of a 2xx reply. It does not
     * switch threads itself, so callers wrap it in the IO dispatcher. The path argument is used
     * only to choose auth headers, and it stays the same across redirects even when the URL
     * changes.
     */
    internal fun requestText(
        method: String,
        url: URL,
        path: String,
        body: String?,
        auth: Boolean,
        redirects: Int,
    ): String {
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Connect and read timeouts are 15 and 30 seconds; a timeout surfaces as an exception
            // from this call.
            connectTimeout = 15_000
            readTimeout = 30_000
            // Redirects are handled by hand below, so the method, body and headers are resent and
            // the number of hops is capped.
            instanceFollowRedirects = false
            doInput = true
            // Output is enabled for every method except GET, including DELETE with no body.
            if (method != "GET") {
                doOutput = true
            }
            setRequestProperty("Accept", "application/json")
            // A JSON content type is declared on every request, even on bodiless GETs.
            setRequestProperty("Content-Type", "application/json")
            if (auth) {
                // Blank header values, such as an empty seller id, are skipped rather than sent
                // empty.
                authHeaders(path).forEach { (key, value) ->
                    if (value.isNotBlank()) setRequestProperty(key, value)
                }
            }
        }

        // A null body writes nothing; otherwise the body is sent as UTF-8 bytes.
        if (body != null) {
            connection.outputStream.use { output ->
                output.write(body.toByteArray(Charsets.UTF_8))
            }
        }

        // Reading the payload sends the request and reads the reply; responseCode afterwards
        // returns the status already received.
        val payload = responsePayload(connection)
        val code = connection.responseCode
        // Up to three redirects are followed, so at most four requests go out. A fourth redirect
        // reply falls through to the non-2xx check and fails. A 303 is not in the set and is
        // treated as an error.
        if (code in setOf(301, 302, 307, 308) && redirects < 3) {
            val location = connection.getHeaderField("Location")
                ?: error(payload.errorMessage ?: "Redirect missing Location header")
            // The Location value is resolved against the current URL, so relative locations work.
            // The same method, body and path are then resent.
            val redirectedUrl = URL(url, location)
            return requestText(method, redirectedUrl, path, body, auth, redirects + 1)
        }
        // Failures throw IllegalStateException with the server's detail text when present, and
        // otherwise with the status code.
        if (code !in 200..299) {
            error(payload.errorMessage ?: "Request failed ($code)")
        }
        // A 2xx reply with no readable body yields an empty string.
        return payload.body.orEmpty()
    }

    suspend fun getSampleUsers(role: String): AuthSampleUsersResponse {
        // Sent without auth headers, with the trimmed role placed straight into the query string.
        return requestJson("GET", "/auth/sample-users?role=${role.trim()}", auth = false)
    }

    /**
     * Credentials are serialized as a plain string map. Auth is off, so no session headers are
     * attached even if a session is stored.
     */
    suspend fun loginWithEmail(email: String, password: String): AuthResponse {
        return requestJson(
            method = "POST",
            path = "/auth/login",
            body = json.encodeToString(
                mapOf("email" to email, "password" to password),
            ),
            auth = false,
        )
    }

    suspend fun signupSeller(payload: AuthSignupPayload): AuthResponse {
        return requestJson(
            method = "POST",
            path = "/auth/signup",
            body = json.encodeToString(AuthSignupPayload.serializer(), payload),
            auth = false,
        )
    }

    /**
     * Phone login takes two calls: this one requests a code, then verifyPhoneOtp sends that code
     * together with the phone and role.
     */
    suspend fun requestPhoneOtp(phone: String, role: String): PhoneOtpRequestResponse {
        return requestJson(
            method = "POST",
            path = "/auth/login/phone/request-otp",
            body = json.encodeToString(
                PhoneOtpRequestPayload.serializer(),
                PhoneOtpRequestPayload(phone = phone, role = role),
            ),
            auth = false,
        )
    }

    suspend fun verifyPhoneOtp(phone: String, code: String, role: String): AuthResponse {
        return requestJson(
            method = "POST",
            path = "/auth/login/phone/verify-otp",
            body = json.encodeToString(
                PhoneOtpVerifyPayload.serializer(),
                PhoneOtpVerifyPayload(phone = phone, code = code, role = role),
            ),
            auth = false,
        )
    }

    /**
     * The /seller-accounts/ prefix gets the bearer token plus the role, user id and seller id
     * headers.
     */
    suspend fun getSellerAccountStores(userId: String): List<SellerStore> {
        return requestJson("GET", "/seller-accounts/$userId/stores")
    }

    suspend fun getSellerAccountProfile(userId: String): SellerAgentProfileResponse {
        return requestJson("GET", "/seller-accounts/$userId/profile")
    }

    suspend fun updateSellerAccountProfile(
        userId: String,
        payload: SellerAgentProfileUpdatePayload,
    ): SellerAgentProfileResponse {
        // Because json encodes defaults, every payload field is sent, including nulls, empty lists
        // and manualTrackingEnabled.
        return requestJson(
            method = "PUT",
            path = "/seller-accounts/$userId/profile",
            body = json.encodeToString(SellerAgentProfileUpdatePayload.serializer(), payload),
        )
    }

    suspend fun createSellerAccountStore(
        userId: String,
        payload: CreateSellerAccountStorePayload,
    ): CreateSellerAccountStoreResponse {
        return requestJson(
            method = "POST",
            path = "/seller-accounts/$userId/stores",
            body = json.encodeToString(CreateSellerAccountStorePayload.serializer(), payload),
        )
    }

    /**
     * Seller endpoints use the /sellers/ prefix, so they send the bearer token and the active
     * seller id header. The sellerId in the path is passed separately by the caller.
     */
    suspend fun getSellerOverview(sellerId: String): SellerOverview {
        return requestJson("GET", "/sellers/$sellerId/overview")
    }

    suspend fun getSellerInventory(sellerId: String): SellerInventoryResponse {
        return requestJson("GET", "/sellers/$sellerId/inventory")
    }

    suspend fun getSellerQuality(sellerId: String): SellerQualityResponse {
        return requestJson("GET", "/sellers/$sellerId/quality")
    }

    suspend fun getSellerSupport(sellerId: String): List<SellerSupportTicket> {
        return requestJson("GET", "/sellers/$sellerId/support")
    }

    suspend fun createSellerSupportTicket(
        sellerId: String,
        payload: SellerSupportTicketCreatePayload,
    ): SellerSupportTicketCreateResponse {
        return requestJson(
            method = "POST",
            path = "/sellers/$sellerId/support/tickets",
            body = json.encodeToString(SellerSupportTicketCreatePayload.serializer(), payload),
        )
    }

    suspend fun getSellerPromotions(sellerId: String): SellerPromotionsResponse {
        return requestJson("GET", "/sellers/$sellerId/promotions")
    }

    suspend fun createSellerPromotion(
        sellerId: String,
        payload: SellerPromotionCreatePayload,
    ): SellerPromotionCreateResponse {
        return requestJson(
            method = "POST",
            path = "/sellers/$sellerId/promotions",
            body = json.encodeToString(SellerPromotionCreatePayload.serializer(), payload),
        )
    }

    suspend fun getSellerProfile(sellerId: String): SellerProfileResponse {
        return requestJson("GET", "/sellers/$sellerId/profile")
    }

    suspend fun updateSellerProfile(
        sellerId: String,
        payload: SellerProfileUpdatePayload,
    ): SellerProfileResponse {
        return requestJson(
            method = "PUT",
            path = "/sellers/$sellerId/profile",
            body = json.encodeToString(SellerProfileUpdatePayload.serializer(), payload),
        )
    }

    suspend fun getSellerFactories(sellerId: String): List<FactoryModel> {
        return requestJson("GET", "/sellers/$sellerId/factories")
    }

    suspend fun createSellerFactory(
        sellerId: String,
        payload: FactoryCreatePayload,
    ) {
        // The reply body is not decoded; only a 2xx status is required.
        requestJson<Unit>(
            method = "POST",
            path = "/sellers/$sellerId/factories",
            body = json.encodeToString(FactoryCreatePayload.serializer(), payload),
        )
    }

    suspend fun getSellerKyc(sellerId: String): SellerKycResponse {
        // Fetches the bare seller record at /sellers/{id} and decodes it as the KYC response.
        return requestJson("GET", "/sellers/$sellerId")
    }

    suspend fun submitSellerKyc(
        sellerId: String,
        licenseUploaded: Boolean,
        videoUploaded: Boolean,
    ): SellerKycResponse {
        // Only the two flags are sent, wrapped in SubmitSellerKycPayload; no files travel with
        // this request.
        return requestJson(
            method = "POST",
            path = "/sellers/$sellerId/kyc/submit",
            body = json.encodeToString(
                SubmitSellerKycPayload.serializer(),
                SubmitSellerKycPayload(
                    licenseUploaded = licenseUploaded,
                    videoUploaded = videoUploaded,
                ),
            ),
        )
    }

    suspend fun getSellerEscrow(sellerId: String): EscrowResponse {
        return requestJson("GET", "/sellers/$sellerId/escrow")
    }

    suspend fun getSellerPayouts(sellerId: String): PayoutResponse {
        return requestJson("GET", "/sellers/$sellerId/payouts")
    }

    suspend fun savePayoutBankMethod(
        sellerId: String,
        bank: String,
        account: String,
    ): BankMethodResponse {
        // Bank and account are wrapped in BankMethodPayload and posted to the bank-method path.
        return requestJson(
            method = "POST",
            path = "/sellers/$sellerId/payouts/bank-method",
            body = json.encodeToString(BankMethodPayload.serializer(), BankMethodPayload(bank = bank, account = account)),
        )
    }

    suspend fun listSellerOrders(sellerId: String): List<SellerOrderSummary> =
        requestJson("GET", "/sellers/$sellerId/orders")

    suspend fun getSellerOrderDetail(sellerId: String, orderId: String): SellerOrderDetail =
        requestJson("GET", "/sellers/$sellerId/orders/$orderId")

    /**
     * Returns the order detail decoded from the reply.
     */
    suspend fun applySellerOrderAction(
        sellerId: String,
        orderId: String,
        payload: SellerOrderActionPayload,
    ): SellerOrderDetail =
        requestJson(
            method = "POST",
            path = "/sellers/$sellerId/orders/$orderId/action",
            body = json.encodeToString(SellerOrderActionPayload.serializer(), payload),
        )

    suspend fun listSellerShipments(sellerId: String): List<SellerShipment> =
        requestJson("GET", "/sellers/$sellerId/shipments")

    suspend fun listSellerLogisticsRequests(sellerId: String): List<LogisticsRequest> =
        requestJson("GET", "/sellers/$sellerId/logistics/requests")

    suspend fun decideSellerLogisticsRequest(
        sellerId: String,
        requestId: String,
        decision: String,
        note: String?,
    ): LogisticsDecisionResponse {
        // A blank or whitespace-only note is sent as null instead of an empty string.
        val cleanedNote = note?.takeIf { it.isNotBlank() }
        return requestJson(
            method = "POST",
            path = "/sellers/$sellerId/logistics/requests/$requestId/decision",
            body = json.encodeToString(
                LogisticsDecisionPayload.serializer(),
                LogisticsDecisionPayload(decision = decision, note = cleanedNote),
            ),
        )
    }

    suspend fun createSellerLogisticsRequest(
        sellerId: String,
        payload: SellerLogisticsCreatePayload,
    ): SellerLogisticsCreateResponse {
        return requestJson(
            method = "POST",
            path = "/sellers/$sellerId/logistics/requests",
            body = json.encodeToString(SellerLogisticsCreatePayload.serializer(), payload),
        )
    }

    suspend fun getSellerAgentLogisticsProfile(sellerId: String): AgentProfile? {
        // Any failure becomes null, whether it is a network error, a non-2xx status or an
        // undecodable body. Callers therefore cannot tell a missing profile from an error.
        return runCatching {
            requestJson<AgentProfile>("GET", "/sellers/$sellerId/agent-profile")
        }.getOrNull()
    }

    /**
     * The /agents/ prefix gets the same identity headers as seller paths, and X-Seller-Id still
     * comes from the active store or the session.
     */
    suspend fun listAgentShipments(agentId: String): List<AgentShipment> =
        requestJson("GET", "/agents/$agentId/shipments")

    suspend fun submitAgentManualLogisticsUpdate(
        agentId: String,
        agentShipmentId: String,
        payload: AgentManualLogisticsUpdatePayload,
    ): AgentManualLogisticsUpdateResponse {
        return requestJson(
            method = "POST",
            path = "/agents/$agentId/shipments/$agentShipmentId/updates",
            body = json.encodeToString(AgentManualLogisticsUpdatePayload.serializer(), payload),
        )
    }

    suspend fun listSellerProducts(sellerId: String): List<SellerProductSummary> =
        requestJson("GET", "/sellers/$sellerId/products")

    /**
     * /currencies is requested with auth turned off.
     */
    suspend fun getCurrencies(): CurrencySettingsResponse =
        requestJson("GET", "/currencies", auth = false)

    suspend fun getSellerProduct(sellerId: String, productId: String): SellerProductDetail =
        requestJson("GET", "/sellers/$sellerId/products/$productId")

    suspend fun createSellerProduct(sellerId: String, payload: SellerProductPayload): SellerProductDetail =
        requestJson(
            method = "POST",
            path = "/sellers/$sellerId/products",
            body = json.encodeToString(SellerProductPayload.serializer(), payload),
        )

    /**
     * Replaces the product with a PUT and returns the detail from the reply.
     */
    suspend fun updateSellerProduct(
        sellerId: String,
        productId: String,
        payload: SellerProductPayload,
    ): SellerProductDetail =
        requestJson(
            method = "PUT",
            path = "/sellers/$sellerId/products/$productId",
            body = json.encodeToString(SellerProductPayload.serializer(), payload),
        )

    suspend fun uploadMedia(
        kind: String,
        filename: String,
        contentType: String,
        bytes: ByteArray,
    ): SellerMediaUploadResponse = withContext(Dispatchers.IO) {
        // Sends the file as multipart/form-data together with its kind.
        val path = "/media/upload"
        // The boundary string includes the current time in milliseconds.
        val boundary = "----SellerMediaBoundary${System.currentTimeMillis()}"
        val lineBreak = "\r\n"
        // Unlike requestText, this connection does not turn off automatic redirects and has no
        // manual redirect loop. Auth headers are always attached.
        val connection = (URL("${baseUrl()}$path").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 30_000
            doInput = true
            doOutput = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            authHeaders(path).forEach { (key, value) ->
                if (value.isNotBlank()) setRequestProperty(key, value)
            }
        }
        // Two parts are written in order: a text part named kind, then a file part named file with
        // the given filename and content type. The body ends with the closing boundary, which has
        // trailing dashes. Every line ends in CRLF, as the multipart format requires.
        connection.outputStream.use { output ->
            output.write("--$boundary$lineBreak".toByteArray(Charsets.UTF_8))
            output.write("Content-Disposition: form-data; name=\"kind\"$lineBreak$lineBreak".toByteArray(Charsets.UTF_8))
            output.write("$kind$lineBreak".toByteArray(Charsets.UTF_8))
            output.write("--$boundary$lineBreak".toByteArray(Charsets.UTF_8))
            output.write(
                "Content-Disposition: form-data; name=\"file\"; filename=\"$filename\"$lineBreak"
                    .toByteArray(Charsets.UTF_8),
            )
            output.write("Content-Type: $contentType$lineBreak$lineBreak".toByteArray(Charsets.UTF_8))
            output.write(bytes)
            // The CRLF before the closing boundary ends the file bytes without changing them.
            output.write("$lineBreak--$boundary--$lineBreak".toByteArray(Charsets.UTF_8))
        }
        val payload = responsePayload(connection)
        val code = connection.responseCode
        if (code !in 200..299) {
            error(payload.errorMessage ?: "Upload failed ($code)")
        }
        // Decoded with the shared json instance; an empty body makes decoding throw.
        json.decodeFromString(SellerMediaUploadResponse.serializer(), payload.body.orEmpty())
    }

    suspend fun getSellerFileFolders(sellerId: String): List<String> = withContext(Dispatchers.IO) {
        // Bypasses requestJson but still runs on the IO dispatcher; the reply must be a JSON
        // object holding a folders array.
        val response = requestText(
            method = "GET",
            url = URL("${baseUrl()}/sellers/$sellerId/file-folders"),
            path = "/sellers/$sellerId/file-folders",
            body = null,
            auth = true,
            redirects = 0,
        )
        val root = JSONObject(response)
        val values = root.optJSONArray("folders") ?: JSONArray()
        val folders = mutableListOf<String>()
        // Entries are trimmed and blanks dropped. A missing array, or one with only blank entries,
        // yields the single folder Unsorted, so the result is never empty.
        for (index in 0 until values.length()) {
            val folder = values.optString(index).trim()
            if (folder.isNotBlank()) folders.add(folder)
        }
        if (folders.isEmpty()) listOf("Unsorted") else folders
    }

    suspend fun createSellerFileFolder(sellerId: String, name: String): List<String> = withContext(Dispatchers.IO) {
        val response = requestText(
            method = "POST",
            url = URL("${baseUrl()}/sellers/$sellerId/file-folders"),
            path = "/sellers/$sellerId/file-folders",
            body = JSONObject().put("name", name).toString(),
            auth = true,
            redirects = 0,
        )
        val root = JSONObject(response)
        val values = root.optJSONArray("folders") ?: JSONArray()
        val folders = mutableListOf<String>()
        for (index in 0 until values.length()) {
            // Here entries are trimmed but blank ones are kept. An empty array returns an empty
            // list, with no Unsorted fallback.
            folders.add(values.optString(index).trim())
        }
        folders
    }

    suspend fun getSellerFiles(sellerId: String): List<SellerFileAsset> = withContext(Dispatchers.IO) {
        val response = requestText(
            method = "GET",
            url = URL("${baseUrl()}/sellers/$sellerId/files"),
            path = "/sellers/$sellerId/files",
            body = null,
            auth = true,
            redirects = 0,
        )
        // The reply must be a top-level JSON array; an object reply throws JSONException.
        parseSellerFiles(JSONArray(response))
    }

    suspend fun createSellerFile(
        sellerId: String,
        name: String,
        url: String,
        kind: String,
        folder: String,
        contentType: String? = null,
    ): SellerFileAsset = withContext(Dispatchers.IO) {
        // org.json drops a key whose value is null, so a null contentType is left out of the body.
        val payload = JSONObject()
            .put("name", name)
            .put("url", url)
            .put("kind", kind)
            .put("folder", folder)
            .put("contentType", contentType)
        val response = requestText(
            method = "POST",
            url = URL("${baseUrl()}/sellers/$sellerId/files"),
            path = "/sellers/$sellerId/files",
            body = payload.toString(),
            auth = true,
            redirects = 0,
        )
        parseSellerFile(JSONObject(response))
    }

    suspend fun moveSellerFile(sellerId: String, fileId: String, folder: String): SellerFileAsset =
        withContext(Dispatchers.IO) {
            // Moves the file with a PUT to its folder sub-path and returns the updated file parsed
            // from the reply.
            val response = requestText(
                method = "PUT",
                url = URL("${baseUrl()}/sellers/$sellerId/files/$fileId/folder"),
                path = "/sellers/$sellerId/files/$fileId/folder",
                body = JSONObject().put("folder", folder).toString(),
                auth = true,
                redirects = 0,
            )
            parseSellerFile(JSONObject(response))
        }

    /** Renames and/or refiles one file; a null name or folder is left out of the body. */
    suspend fun updateSellerFile(sellerId: String, fileId: String, name: String?, folder: String?): SellerFileAsset =
        withContext(Dispatchers.IO) {
            val response = requestText(
                method = "PUT",
                url = URL("${baseUrl()}/sellers/$sellerId/files/$fileId"),
                path = "/sellers/$sellerId/files/$fileId",
                body = JSONObject().putOpt("name", name).putOpt("folder", folder).toString(),
                auth = true,
                redirects = 0,
            )
            parseSellerFile(JSONObject(response))
        }

    suspend fun deleteSellerFile(sellerId: String, fileId: String): String = withContext(Dispatchers.IO) {
        // Returns the raw reply text, which is empty when the server sends no body; non-2xx
        // replies throw.
        requestText(
            method = "DELETE",
            url = URL("${baseUrl()}/sellers/$sellerId/files/$fileId"),
            path = "/sellers/$sellerId/files/$fileId",
            body = null,
            auth = true,
            redirects = 0,
        )
    }

    /**
     * body is null when there was no stream to read or reading failed. errorMessage is set only
     * for non-2xx replies.
     */
    internal data class ResponsePayload(
        val body: String?,
        val errorMessage: String?,
    )

    private fun parseSellerFiles(payload: JSONArray): List<SellerFileAsset> {
        val files = mutableListOf<SellerFileAsset>()
        for (index in 0 until payload.length()) {
            // Entries that are not JSON objects are skipped instead of failing the whole list.
            val item = payload.optJSONObject(index) ?: continue
            files.add(parseSellerFile(item))
        }
        return files
    }

    private fun parseSellerFile(item: JSONObject): SellerFileAsset {
        // Missing string fields become empty strings through optString.
        val createdAt = item.optString("createdAt")
        return SellerFileAsset(
            id = item.optString("id"),
            name = item.optString("name").ifBlank { item.optString("url").substringAfterLast("/") },
            url = item.optString("url"),
            kind = item.optString("kind"),
            folder = item.optString("folder").ifBlank { "Unsorted" },
            createdAt = runCatching { Instant.parse(createdAt).toEpochMilli() }.getOrDefault(System.currentTimeMillis()),
        )
    }

    /**
     * Reads the success stream for 2xx replies and the error stream otherwise. The error stream
     * can be null, which gives a null body. Exceptions while reading are swallowed, so the status
     * code can still be reported.
     */
    internal fun responsePayload(connection: HttpURLConnection): ResponsePayload {
        val body = runCatching {
            val stream = if (connection.responseCode in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            stream?.let(InputStream::readUtf8)
        }.getOrNull()
        val errorMessage = if (connection.responseCode in 200..299) {
            null
        } else {
            runCatching {
                // The message is the detail field of a JSON error body. A missing or blank detail,
                // or a body that is not JSON, leaves it null, so callers fall back to a
                // status-code message.
                body?.let { JSONObject(it).optString("detail").ifBlank { null } }
            }.getOrNull()
        }
        return ResponsePayload(body = body, errorMessage = errorMessage)
    }
}
