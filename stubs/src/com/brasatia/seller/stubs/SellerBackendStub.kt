// Backend stand-in for tests and the local start (not the real backend): an in-memory HTTP/JSON seller server.
package com.brasatia.seller.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Serves the paths the seller app calls (SellerApiClient, AppUpdateManager) from in-memory state seeded with the
 * three sample sellers (password "seller12345"). Errors answer 4xx with {"detail": "..."}.
 */
class SellerBackendStub {
    private val state = StubState().also { seedState(it) }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var port = 0
    private val random = SecureRandom()

    /** "http://127.0.0.1:PORT", valid after [start]. */
    val baseUrl: String
        get() {
            check(port > 0) { "SellerBackendStub is not started" }
            return "http://127.0.0.1:$port"
        }

    /** Binds to the loopback address ([port] 0 picks a free one) and returns the bound port. */
    fun start(port: Int = 0): Int {
        check(server == null) { "SellerBackendStub is already started" }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        executor = Executors.newFixedThreadPool(4).also { http.executor = it }
        http.start()
        server = http
        this.port = http.address.port
        return this.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null; executor = null; port = 0
    }

    // ---------------------------------------------------------------- plumbing

    private class Reply(val status: Int, val bytes: ByteArray, val contentType: String = "application/json; charset=utf-8")
    private class Call(val ex: HttpExchange, val params: List<String>, val query: Map<String, String>, val bytes: ByteArray) {
        lateinit var user: StubUser
        fun body(): JsonObject = if (bytes.isEmpty()) JsonObject(emptyMap()) else
            Json.parseToJsonElement(bytes.toString(Charsets.UTF_8)) as? JsonObject ?: throw ApiError(400, "The body must be a JSON object")
    }
    private class Route(val method: String, template: String, val auth: Boolean, val handler: (Call) -> Reply) {
        val regex = Regex(template.replace(Regex("\\{\\w+\\}"), "([^/]+)"))
    }

    private fun json(body: JsonElement, status: Int = 200) = Reply(status, body.toString().toByteArray(Charsets.UTF_8))

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val bytes = ex.requestBody.use { it.readBytes() }
            val method = ex.requestMethod.uppercase()
            // A bare host on port 80/443 makes the client add "/api", so that prefix is accepted too.
            val path = ex.requestURI.path.removePrefix("/api").trimEnd('/').ifEmpty { "/" }
            val matches = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
            if (matches.isEmpty()) throw ApiError(404, "Not found: $method $path")
            val (route, match) = matches.firstOrNull { it.first.method == method } ?: throw ApiError(405, "Method $method is not allowed on $path")
            val call = Call(ex, match.groupValues.drop(1), parseQuery(ex.requestURI.rawQuery), bytes)
            synchronized(state) {
                if (route.auth) call.user = authenticate(ex)
                route.handler(call)
            }
        } catch (e: ApiError) {
            json(detail(e.message ?: "Error"), e.status)
        } catch (e: SerializationException) {
            json(detail("Invalid JSON body: ${e.message?.lineSequence()?.firstOrNull()}"), 400)
        } catch (e: Exception) {
            json(detail("Internal error: ${e.javaClass.simpleName}: ${e.message}"), 500)
        }
        try {
            ex.responseHeaders.set("Content-Type", reply.contentType)
            ex.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
            if (reply.bytes.isNotEmpty()) ex.responseBody.use { it.write(reply.bytes) }
        } finally {
            ex.close()
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun authenticate(ex: HttpExchange): StubUser {
        val header = ex.requestHeaders.getFirst("Authorization").orEmpty().trim()
        val token = if (header.startsWith("Bearer ", ignoreCase = true)) header.substring(7).trim() else ""
        return state.tokens[token]?.let { state.users[it] } ?: throw ApiError(401, "Not authenticated")
    }

    /** The seller named by the first path parameter; it must belong to the signed-in user. */
    private fun Call.seller(): StubSeller {
        val s = state.sellers[params[0]] ?: throw ApiError(404, "Seller not found: ${params[0]}")
        if (s.ownerUserId != user.id) throw ApiError(403, "Seller ${s.id} belongs to another account")
        return s
    }

    /** The account named by the first path parameter; it must be the signed-in user. */
    private fun Call.account(): StubUser {
        val u = state.users[params[0]] ?: throw ApiError(404, "User not found: ${params[0]}")
        if (u.id != user.id) throw ApiError(403, "You can only access your own account")
        return u
    }

    private fun issueToken(user: StubUser): JsonObject {
        val token = UUID.randomUUID().toString()
        state.tokens[token] = user.id
        return buildJsonObject {
            put("token", token)
            put("user", buildJsonObject {
                put("id", user.id); put("role", user.role); put("sellerId", user.sellerIds.firstOrNull())
                put("email", user.email); put("fullName", user.fullName); put("phone", user.phone)
            })
        }
    }

    private fun normalizePhone(phone: String) = phone.filter { it.isDigit() || it == '+' }

    // ---------------------------------------------------------------- routes

    private val routes = listOf(
        Route("GET", "/auth/sample-users", false) { c ->
            val role = c.query["role"]?.trim().orEmpty()
            val users = state.users.values.filter { it.sample && (role.isEmpty() || it.role.equals(role, true)) }
            json(buildJsonObject { put("users", JsonArray(users.map { it.sampleJson() })) })
        },
        Route("POST", "/auth/login", false) { c -> login(c.body()) },
        Route("POST", "/auth/signup", false) { c -> signup(c.body()) },
        Route("POST", "/auth/login/phone/request-otp", false) { c -> requestOtp(c.body()) },
        Route("POST", "/auth/login/phone/verify-otp", false) { c -> verifyOtp(c.body()) },
        Route("GET", "/currencies", false) { json(CURRENCIES) },
        Route("GET", "/app-updates/android/latest", false) { json(updateManifest) },
        Route("GET", "/app-updates/android/seller-14.apk", false) { Reply(200, apkBytes, "application/vnd.android.package-archive") },
        Route("GET", "/media/files/{key}", false) { c ->
            val m = state.media[c.params[0]] ?: throw ApiError(404, "Media not found: ${c.params[0]}")
            Reply(200, m.bytes, m.contentType)
        },
        Route("POST", "/media/upload", true) { c -> uploadMedia(c) },

        Route("GET", "/seller-accounts/{userId}/stores", true) { c ->
            val u = c.account()
            json(JsonArray(u.sellerIds.mapNotNull { state.sellers[it] }.filter { it.listed }.map { it.storeJson() }))
        },
        Route("POST", "/seller-accounts/{userId}/stores", true) { c -> createStore(c.account(), c.body()) },
        Route("GET", "/seller-accounts/{userId}/profile", true) { c -> json(accountProfileJson(c.account())) },
        Route("PUT", "/seller-accounts/{userId}/profile", true) { c -> updateAccountProfile(c.account(), c.body()) },

        Route("GET", "/sellers/{sellerId}", true) { c -> json(c.seller().kycJson()) },
        Route("POST", "/sellers/{sellerId}/kyc/submit", true) { c -> submitKyc(c.seller(), c.body()) },
        Route("GET", "/sellers/{sellerId}/overview", true) { c -> json(c.seller().overviewJson()) },
        Route("GET", "/sellers/{sellerId}/inventory", true) { c -> json(c.seller().inventoryJson()) },
        Route("GET", "/sellers/{sellerId}/quality", true) { c -> json(c.seller().qualityJson()) },
        Route("GET", "/sellers/{sellerId}/support", true) { c -> json(JsonArray(c.seller().tickets.map { it.toJson() })) },
        Route("POST", "/sellers/{sellerId}/support/tickets", true) { c ->
            val s = c.seller()
            val subject = c.body().text("subject") ?: throw ApiError(422, "Subject is required")
            if (subject.length > 200) throw ApiError(422, "Subject must be at most 200 characters")
            val ticket = StubTicket(state.nextId("tkt_"), subject, "OPEN").also { s.tickets.add(0, it) }
            json(buildJsonObject { put("ticket", ticket.toJson()); put("tickets", JsonArray(s.tickets.map { it.toJson() })) }, 201)
        },
        Route("GET", "/sellers/{sellerId}/promotions", true) { c -> json(c.seller().promotionsJson()) },
        Route("POST", "/sellers/{sellerId}/promotions", true) { c -> createPromotion(c.seller(), c.body()) },
        Route("GET", "/sellers/{sellerId}/profile", true) { c -> json(c.seller().profileJson()) },
        Route("PUT", "/sellers/{sellerId}/profile", true) { c -> updateSellerProfile(c.seller(), c.body()) },
        Route("GET", "/sellers/{sellerId}/factories", true) { c -> json(JsonArray(c.seller().factories.map { it.toJson() })) },
        Route("POST", "/sellers/{sellerId}/factories", true) { c ->
            val s = c.seller(); val b = c.body()
            val factory = StubFactory(
                state.nextId("fac_"), b.text("name") ?: throw ApiError(422, "Factory name is required"),
                b.text("location") ?: throw ApiError(422, "Factory location is required"),
                b.text("goods_category") ?: throw ApiError(422, "goods_category is required"), b.text("overview"),
            )
            s.factories += factory
            json(factory.toJson(), 201)
        },
        Route("GET", "/sellers/{sellerId}/escrow", true) { c -> json(c.seller().escrowJson()) },
        Route("GET", "/sellers/{sellerId}/payouts", true) { c -> json(c.seller().payoutsJson()) },
        Route("POST", "/sellers/{sellerId}/payouts/bank-method", true) { c -> saveBankMethod(c.seller(), c.body()) },

        Route("GET", "/sellers/{sellerId}/orders", true) { c -> val s = c.seller(); json(JsonArray(s.orders.map { it.toSummary(s) })) },
        Route("GET", "/sellers/{sellerId}/orders/{orderId}", true) { c -> val s = c.seller(); json(s.order(c.params[1]).toDetail(s)) },
        Route("POST", "/sellers/{sellerId}/orders/{orderId}/action", true) { c -> orderAction(c) },
        Route("GET", "/sellers/{sellerId}/shipments", true) { c -> val s = c.seller(); json(JsonArray(s.shipments.map { it.toJson(s) })) },
        Route("GET", "/sellers/{sellerId}/logistics/requests", true) { c -> json(JsonArray(c.seller().requests.map { it.toJson() })) },
        Route("POST", "/sellers/{sellerId}/logistics/requests", true) { c -> createLogisticsRequest(c) },
        Route("POST", "/sellers/{sellerId}/logistics/requests/{requestId}/decision", true) { c -> decideRequest(c) },
        Route("GET", "/sellers/{sellerId}/agent-profile", true) { c ->
            json(c.seller().agent?.toJson() ?: throw ApiError(404, "No logistics agent profile for this seller"))
        },
        Route("GET", "/agents/{agentId}/shipments", true) { c -> json(JsonArray(agentSeller(c).agentShipments.map { it.toJson() })) },
        Route("POST", "/agents/{agentId}/shipments/{shipmentId}/updates", true) { c -> agentUpdate(c) },

        Route("GET", "/sellers/{sellerId}/products", true) { c -> val s = c.seller(); json(JsonArray(s.products.map { it.toJson(s) })) },
        Route("POST", "/sellers/{sellerId}/products", true) { c ->
            val s = c.seller()
            val p = StubProduct(state.nextId("prod_"), "")
            applyProduct(s, p, c.body(), creating = true)
            s.products += p
            json(p.toJson(s), 201)
        },
        Route("GET", "/sellers/{sellerId}/products/{productId}", true) { c -> val s = c.seller(); json(s.product(c.params[1]).toJson(s)) },
        Route("PUT", "/sellers/{sellerId}/products/{productId}", true) { c ->
            val s = c.seller(); val p = s.product(c.params[1])
            applyProduct(s, p, c.body(), creating = false)
            json(p.toJson(s))
        },

        Route("GET", "/sellers/{sellerId}/file-folders", true) { c -> json(foldersJson(c.seller())) },
        Route("POST", "/sellers/{sellerId}/file-folders", true) { c ->
            val s = c.seller()
            val name = c.body().text("name") ?: throw ApiError(422, "Folder name is required")
            if (s.folders.any { it.equals(name, true) }) throw ApiError(409, "Folder already exists: $name")
            s.folders += name
            json(foldersJson(s), 201)
        },
        Route("GET", "/sellers/{sellerId}/files", true) { c -> json(JsonArray(c.seller().files.map { it.toJson() })) },
        Route("POST", "/sellers/{sellerId}/files", true) { c -> createFile(c.seller(), c.body()) },
        Route("PUT", "/sellers/{sellerId}/files/{fileId}", true) { c ->
            val s = c.seller(); val f = file(s, c.params[1]); val b = c.body()
            val name = b.str("name")?.trim(); val folder = b.str("folder")?.trim()
            if (name == null && folder == null) throw ApiError(422, "Give a name or a folder to update")
            if (name?.isEmpty() == true) throw ApiError(422, "File name must not be blank")
            if (folder?.isEmpty() == true) throw ApiError(422, "Folder must not be blank")
            name?.let { f.name = it }; folder?.let { f.folder = ensureFolder(s, it) }
            json(f.toJson())
        },
        Route("PUT", "/sellers/{sellerId}/files/{fileId}/folder", true) { c ->
            val s = c.seller(); val f = file(s, c.params[1])
            f.folder = ensureFolder(s, c.body().text("folder") ?: throw ApiError(422, "Folder is required"))
            json(f.toJson())
        },
        Route("DELETE", "/sellers/{sellerId}/files/{fileId}", true) { c ->
            val s = c.seller(); val f = file(s, c.params[1])
            s.files.remove(f)
            json(buildJsonObject { put("message", "Deleted"); put("id", f.id) })
        },
    )

    // ---------------------------------------------------------------- auth

    private fun login(b: JsonObject): Reply {
        val email = b.text("email")?.lowercase() ?: throw ApiError(422, "Email is required")
        val password = b.str("password") ?: throw ApiError(422, "Password is required")
        val user = state.users.values.firstOrNull { it.email.lowercase() == email && it.password == password }
            ?: throw ApiError(401, "Invalid email or password")
        return json(issueToken(user))
    }

    private fun signup(b: JsonObject): Reply {
        val name = b.text("name") ?: throw ApiError(422, "Name is required")
        val email = b.text("email")?.lowercase() ?: throw ApiError(422, "Email is required")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw ApiError(422, "Enter a valid email address")
        val phone = b.text("phone")?.let(::normalizePhone)?.takeIf { it.count(Char::isDigit) >= 6 }
            ?: throw ApiError(422, "Enter a valid phone number")
        val password = b.str("password").orEmpty()
        if (password.length < 8) throw ApiError(422, "Password must be at least 8 characters")
        val role = b.text("role") ?: "SELLER"
        if (!role.equals("SELLER", true)) throw ApiError(422, "Only SELLER accounts can sign up here")
        if (state.users.values.any { it.email.lowercase() == email }) throw ApiError(409, "Email already registered")
        if (state.users.values.any { normalizePhone(it.phone) == phone }) throw ApiError(409, "Phone already registered")
        val user = StubUser(state.nextId("user_"), email, phone, name, password)
        val seller = StubSeller(state.nextId("seller_"), user.id)
        val factoryName = b.text("sellerFactoryName")
        seller.listed = factoryName != null
        seller.verifiedName = factoryName.orEmpty(); seller.companyName = factoryName ?: name
        seller.location = b.text("sellerFactoryLocation").orEmpty(); seller.primaryContactName = name; seller.primaryContactChannel = email
        user.sellerIds += seller.id
        state.users[user.id] = user
        state.sellers[seller.id] = seller
        return json(issueToken(user), 201)
    }

    private fun requestOtp(b: JsonObject): Reply {
        val phone = b.text("phone")?.let(::normalizePhone)?.takeIf { it.isNotEmpty() } ?: throw ApiError(422, "Phone is required")
        val user = state.users.values.firstOrNull { normalizePhone(it.phone) == phone }
            ?: throw ApiError(404, "No seller account uses this phone number")
        val code = (100_000 + random.nextInt(900_000)).toString()
        state.otps[normalizePhone(user.phone)] = code to System.currentTimeMillis() + 5 * 60_000
        val masked = (if (phone.startsWith("+")) "+" else "") + "•••••" + phone.filter(Char::isDigit).takeLast(4)
        return json(buildJsonObject { put("message", "Verification code sent to $masked"); put("maskedPhone", masked); put("otpHint", code) })
    }

    private fun verifyOtp(b: JsonObject): Reply {
        val phone = b.text("phone")?.let(::normalizePhone) ?: throw ApiError(422, "Phone is required")
        val code = b.text("code") ?: throw ApiError(422, "Code is required")
        val user = state.users.values.firstOrNull { normalizePhone(it.phone) == phone }
            ?: throw ApiError(404, "No seller account uses this phone number")
        val (expected, expiresAt) = state.otps[phone] ?: throw ApiError(401, "Invalid code")
        if (System.currentTimeMillis() > expiresAt) { state.otps.remove(phone); throw ApiError(401, "Code expired; request a new one") }
        if (code != expected) throw ApiError(401, "Invalid code")
        state.otps.remove(phone)
        return json(issueToken(user))
    }

    // ---------------------------------------------------------------- accounts, stores, profiles, KYC

    private fun accountProfileJson(u: StubUser) = buildJsonObject {
        val sellers = u.sellerIds.mapNotNull { state.sellers[it] }
        put("fullName", u.fullName); put("email", u.email); put("phone", u.phone); put("contactChannel", u.contactChannel)
        put("operatingRegion", u.operatingRegion); put("bio", u.bio); put("warehouseCity", u.warehouseCity)
        put("warehouseAddress", u.warehouseAddress); put("supportedDestinationCountries", strings(u.destinationCountries))
        put("shippingMethods", strings(u.shippingMethods)); put("manualTrackingEnabled", u.manualTracking)
        put("agentVerificationStatus", sellers.firstNotNullOfOrNull { it.agent }?.verificationStatus ?: "NOT_REGISTERED")
        put("managedFactoryCount", sellers.sumOf { it.factories.size }); put("createdAt", u.createdAt)
    }

    private fun updateAccountProfile(u: StubUser, b: JsonObject): Reply {
        u.fullName = b.text("full_name") ?: throw ApiError(422, "Full name is required")
        val phone = b.text("phone") ?: throw ApiError(422, "Phone is required")
        if (state.users.values.any { it !== u && normalizePhone(it.phone) == normalizePhone(phone) }) throw ApiError(409, "Phone already registered")
        u.phone = phone
        u.contactChannel = b.text("contact_channel").orEmpty(); u.operatingRegion = b.text("operating_region").orEmpty()
        u.bio = b.text("bio").orEmpty(); u.warehouseCity = b.text("warehouse_city").orEmpty()
        u.warehouseAddress = b.text("warehouse_address").orEmpty()
        u.destinationCountries = b.strList("supported_destination_countries") ?: emptyList()
        u.shippingMethods = b.strList("shipping_methods") ?: emptyList()
        u.manualTracking = b.bool("manual_tracking_enabled") ?: true
        return json(accountProfileJson(u))
    }

    private fun createStore(u: StubUser, b: JsonObject): Reply {
        val name = b.text("verified_name").orEmpty()
        if (name.length < 2) throw ApiError(422, "verified_name must be at least 2 characters")
        val location = b.text("location").orEmpty()
        if (location.length < 2) throw ApiError(422, "Location is required")
        val years = b.int("years_active")
        if (years != null && years < 0) throw ApiError(422, "years_active must not be negative")
        // A signed-up user's first store fills in the seller account created at sign-up.
        val placeholder = u.sellerIds.mapNotNull { state.sellers[it] }.firstOrNull { !it.listed }
        val s = placeholder ?: StubSeller(state.nextId("seller_"), u.id).also { state.sellers[it.id] = it; u.sellerIds += it.id }
        s.listed = true; s.verifiedName = name; s.companyName = name; s.location = location; s.goodsCategory = b.text("goods_category")
        s.yearsActive = years; s.certifications = b.strList("certifications") ?: emptyList()
        s.primaryContactName = b.text("primary_contact_name") ?: u.fullName; s.primaryContactChannel = b.text("primary_contact_channel") ?: u.email
        return json(buildJsonObject { put("message", "Store created"); put("store", s.storeJson()) }, 201)
    }

    private fun updateSellerProfile(s: StubSeller, b: JsonObject): Reply {
        s.companyName = b.text("company_name") ?: throw ApiError(422, "Company name is required")
        s.location = b.str("location")?.trim() ?: throw ApiError(422, "Location is required")
        s.overview = b.str("overview")?.trim().orEmpty()
        b.strList("factory_images")?.let { s.factoryImages = it }
        b.strList("factory_videos")?.let { s.factoryVideos = it }
        b.int("years_active")?.let { if (it < 0) throw ApiError(422, "years_active must not be negative"); s.yearsActive = it }
        b.strList("certifications")?.let { s.certifications = it.distinct() }
        b.text("primary_contact_name")?.let { s.primaryContactName = it }
        b.text("primary_contact_channel")?.let { s.primaryContactChannel = it }
        return json(s.profileJson())
    }

    private fun submitKyc(s: StubSeller, b: JsonObject): Reply {
        val license = b.bool("license_uploaded") ?: false
        val video = b.bool("video_uploaded") ?: false
        if (!license || !video) throw ApiError(422, "Upload both the business license and the factory video before submitting")
        if (s.kycStatus == "VERIFIED") throw ApiError(409, "KYC is already verified")
        s.kycLicense = true; s.kycVideo = true; s.kycSubmitted = true; s.kycStatus = "UNDER_REVIEW"
        return json(s.kycJson())
    }

    // ---------------------------------------------------------------- products, promotions, payouts

    private fun applyProduct(s: StubSeller, p: StubProduct, b: JsonObject, creating: Boolean) {
        b.text("name")?.let { if (it.length < 2) throw ApiError(422, "Product name must be at least 2 characters"); p.name = it }
        if (creating && p.name.isEmpty()) throw ApiError(422, "Product name is required")
        // The app offers the account's stores (seller ids) as the product's factory, besides factory records.
        b.text("factory_id")?.let { id -> if (s.factories.none { it.id == id } && state.sellers[id]?.ownerUserId != s.ownerUserId) throw ApiError(422, "Unknown factory: $id"); p.factoryId = id }
        b.text("description")?.let { p.description = it }
        b.dbl("base_price")?.let { if (it <= 0) throw ApiError(422, "base_price must be greater than zero"); p.soloPrice = it }
        b.dbl("bulk_price")?.let { if (it <= 0) throw ApiError(422, "bulk_price must be greater than zero"); p.groupPrice = it }
        b.int("moq")?.let { if (it < 1) throw ApiError(422, "moq must be at least 1"); p.moq = it }
        val images = b.strList("images") ?: b.text("image")?.let { listOf(it) }
        images?.let { p.images = it }
        b.strList("reel_videos")?.let { p.reelVideos = it }
        b.int("lead_time_days")?.let { if (it < 0) throw ApiError(422, "lead_time_days must not be negative"); p.leadTimeDays = it }
        b.text("incoterm")?.let { p.incoterm = it }
        b.text("payment_terms")?.let { p.paymentTerms = it }
        b.bool("sample_available")?.let { p.sampleAvailable = it }
        b.dbl("sample_price_usd")?.let { if (it < 0) throw ApiError(422, "sample_price_usd must not be negative"); p.samplePriceUsd = it }
        b.text("customization")?.let { p.customization = it }
        b.text("supplier_sku")?.let { p.supplierSku = it }
        b.text("packaging_notes")?.let { p.packagingNotes = it }
        b.int("dispatch_sla_days")?.let { if (it < 0) throw ApiError(422, "dispatch_sla_days must not be negative"); p.dispatchSlaDays = it }
        b.text("internal_notes")?.let { p.internalNotes = it }
        if (creating || p.status == "DRAFT") p.status = if (p.complete) "PENDING_REVIEW" else "DRAFT"
    }

    private fun parseDate(value: String?, key: String): LocalDate? = value?.let {
        try { LocalDate.parse(it) } catch (e: DateTimeParseException) { throw ApiError(422, "$key must be a date like 2025-06-30") }
    }

    private fun createPromotion(s: StubSeller, b: JsonObject): Reply {
        val name = b.text("name") ?: throw ApiError(422, "Campaign name is required")
        val discount = b.dbl("discountPercent") ?: throw ApiError(422, "discountPercent is required")
        if (discount <= 0 || discount > 90) throw ApiError(422, "Discount must be between 0 and 90 percent")
        val budget = b.dbl("monthlyBudget") ?: 0.0
        if (budget < 0) throw ApiError(422, "Monthly budget cannot be negative")
        val productId = b.text("productId")?.also { s.product(it) }
        val start = parseDate(b.text("startDate"), "startDate")
        val end = parseDate(b.text("endDate"), "endDate")
        if (start != null && end != null && end.isBefore(start)) throw ApiError(422, "endDate must not be before startDate")
        val status = when {
            end != null && end.isBefore(LocalDate.now()) -> "ENDED"
            start != null && start.isAfter(LocalDate.now()) -> "SCHEDULED"
            else -> "ACTIVE"
        }
        s.promotions.add(0, StubPromotion(state.nextId("promo_"), name, status, 0.0, discount, start?.toString(), end?.toString(), budget, productId))
        return json(buildJsonObject { put("promotions", s.promotionsJson()) }, 201)
    }

    private fun saveBankMethod(s: StubSeller, b: JsonObject): Reply {
        val bank = b.text("bank") ?: throw ApiError(422, "Bank name is required")
        val account = b.text("account")?.filterNot(Char::isWhitespace).orEmpty()
        if (account.length < 4 || !account.all(Char::isLetterOrDigit)) throw ApiError(422, "Account number must have at least 4 letters or digits")
        s.bankName = bank; s.bankAccount = account
        val masked = "$bank ••••${account.takeLast(4)}"
        val available = s.availableBalance()
        if (available <= 0.0) return json(buildJsonObject { put("message", "Bank method saved ($masked); no balance is available to pay out yet") })
        val released = s.orders.filter { it.status == "DELIVERED" }.joinToString(", ") { it.id }
        s.payouts += StubPayout(state.nextId("pay_"), available, "SCHEDULED", daysFromToday(2), released)
        return json(buildJsonObject { put("message", "Payout of USD ${"%.2f".format(available)} scheduled to $masked") })
    }

    // ---------------------------------------------------------------- orders and logistics

    private fun recordShipmentEvent(s: StubSeller, orderId: String, event: StubEvent) =
        s.shipments.filter { orderId in it.orderIds }.forEach { it.timeline += event }

    private fun orderAction(c: Call): Reply {
        val s = c.seller(); val o = s.order(c.params[1]); val b = c.body()
        val raw = b.text("action") ?: throw ApiError(422, "action is required")
        val action = ORDER_ACTIONS[raw.lowercase().replace('-', '_').replace(' ', '_')] ?: throw ApiError(400, "Unsupported action: $raw")
        val carrier = b.text("carrier"); val tracking = b.text("trackingNumber"); val warehouse = b.text("warehouseName")
        val note = b.text("holdReason") ?: b.text("note")
        if (o.status == "CANCELLED") throw ApiError(409, "Order ${o.id} is cancelled")
        if (o.status == "DELIVERED" && action != "update") throw ApiError(409, "Order ${o.id} is already delivered")
        val before = o.status
        fun requireStatus(vararg allowed: String) { if (o.status !in allowed) throw ApiError(409, "Cannot $raw an order that is ${o.status}") }
        when (action) {
            "confirm" -> { requireStatus("PENDING"); o.status = "CONFIRMED"; o.complete("Confirmed") }
            "pack" -> { requireStatus("PENDING", "CONFIRMED", "PROCESSING"); o.status = "READY_TO_SHIP"; o.complete("Confirmed"); o.complete("Packed") }
            "approve" -> {
                requireStatus("PENDING", "CONFIRMED", "PROCESSING", "READY_TO_SHIP")
                o.status = "READY_TO_SHIP"; o.shipmentStatus = "APPROVED"; o.complete("Confirmed"); o.complete("Packed"); o.complete("Shipment approved")
            }
            "ship" -> {
                requireStatus("PENDING", "CONFIRMED", "PROCESSING", "READY_TO_SHIP")
                val shipCarrier = carrier ?: o.carrier; val shipTracking = tracking ?: o.trackingNumber
                if (shipCarrier == null || shipTracking == null) throw ApiError(422, "carrier and trackingNumber are required to ship")
                o.status = "SHIPPED"; o.shipmentStatus = "IN_TRANSIT"; o.outboundCarrier = shipCarrier
                listOf("Confirmed", "Packed", "Shipped").forEach(o::complete)
            }
            "deliver" -> {
                requireStatus("SHIPPED"); o.status = "DELIVERED"; o.shipmentStatus = "DELIVERED"
                listOf("Confirmed", "Packed", "Shipped", "Delivered").forEach(o::complete)
            }
            "hold" -> {
                if (o.status == "ON_HOLD") throw ApiError(409, "Order ${o.id} is already on hold")
                o.previousStatus = o.status; o.previousShipmentStatus = o.shipmentStatus
                o.status = "ON_HOLD"; o.shipmentStatus = "ON_HOLD"; o.holdReason = note ?: "Held by seller"
                o.milestones += StubMilestone("On hold: ${o.holdReason}", true, LocalDate.now().toString())
            }
            "release" -> {
                requireStatus("ON_HOLD")
                o.status = o.previousStatus ?: "PROCESSING"; o.shipmentStatus = o.previousShipmentStatus ?: "PREPARING"; o.holdReason = null
                o.milestones += StubMilestone("Hold released", true, LocalDate.now().toString())
            }
            "cancel" -> {
                if (o.status == "SHIPPED") throw ApiError(409, "Shipped orders cannot be cancelled")
                o.status = "CANCELLED"; o.shipmentStatus = "CANCELLED"; o.paymentStatus = "REFUNDED"
                o.milestones += StubMilestone("Cancelled", true, LocalDate.now().toString())
            }
            "update" -> if (carrier == null && tracking == null && warehouse == null) {
                throw ApiError(422, "Nothing to update: give carrier, trackingNumber or warehouseName")
            }
        }
        carrier?.let { o.carrier = it }; tracking?.let { o.trackingNumber = it }; warehouse?.let { o.warehouseName = it }
        recordShipmentEvent(s, o.id, StubEvent(null, o.id, c.user.id, "SELLER", before, o.status, note ?: "Seller action: $raw"))
        return json(o.toDetail(s))
    }

    private fun createLogisticsRequest(c: Call): Reply {
        val s = c.seller(); val b = c.body()
        val buyerId = b.text("buyer_id") ?: throw ApiError(422, "buyer_id is required")
        val o = s.order(b.text("order_id") ?: throw ApiError(422, "order_id is required"))
        if (o.buyerId != buyerId) throw ApiError(422, "buyer_id does not match the buyer of order ${o.id}")
        val action = b.text("action")?.uppercase() ?: throw ApiError(422, "action is required")
        val related = (b.strList("related_order_ids") ?: emptyList()).onEach { s.order(it) }
        val status = b.text("target_status")?.uppercase()?.replace(' ', '_') ?: "PENDING"
        val consolidation = b.text("consolidation_id")
        val request = StubLogisticsRequest(
            state.nextId("lr_"), buyerId, o.id, (listOf(o.id) + related).distinct(), o.groupId, o.productId, s.id, action,
            b.withoutNulls(), status, b.text("note"), consolidation,
        )
        request.timeline += StubTimelineItem(status, "SELLER", c.user.id, b.text("note") ?: "Record created by seller")
        s.requests += request
        b.text("warehouse_name")?.let { o.warehouseName = it }
        (b.text("carrier") ?: b.text("outbound_carrier"))?.let { o.carrier = it }
        b.text("outbound_carrier")?.let { o.outboundCarrier = it }
        b.text("manual_tracking_number")?.let { o.trackingNumber = it }
        b.text("master_tracking_number")?.let { o.masterTrackingNumber = it }
        consolidation?.let { o.consolidationId = it; o.consolidationStatus = "OPEN" }
        recordShipmentEvent(s, o.id, StubEvent(request.id, o.id, c.user.id, "SELLER", null, status, "$action record created"))
        return json(buildJsonObject {
            put("message", "Logistics record created (${action.lowercase().replace('_', ' ')})")
            put("request", request.toJson()); put("requests", JsonArray(s.requests.map { it.toJson() }))
        }, 201)
    }

    private fun decideRequest(c: Call): Reply {
        val s = c.seller(); val b = c.body()
        val request = s.requests.firstOrNull { it.id == c.params[1] } ?: throw ApiError(404, "Logistics request not found: ${c.params[1]}")
        val raw = b.text("decision") ?: throw ApiError(422, "decision is required")
        val decision = when (raw.uppercase()) {
            "APPROVE", "APPROVED", "ACCEPT", "ACCEPTED" -> "APPROVED"
            "REJECT", "REJECTED", "DECLINE", "DECLINED" -> "REJECTED"
            else -> throw ApiError(400, "Unsupported decision: $raw")
        }
        if (request.status != "PENDING") throw ApiError(409, "Request ${request.id} is already ${request.status}")
        val note = b.text("note")
        request.status = decision; request.decisionNote = note; request.reviewerRole = "SELLER"; request.reviewerId = c.user.id
        request.updatedAt = nowIso()
        request.timeline += StubTimelineItem(decision, "SELLER", c.user.id, note)
        recordShipmentEvent(s, request.orderId, StubEvent(request.id, request.orderId, c.user.id, "SELLER", "PENDING", decision, note))
        return json(buildJsonObject { put("message", "Request ${decision.lowercase()}"); put("request", request.toJson()) })
    }

    private fun agentSeller(c: Call): StubSeller {
        val s = state.sellers.values.firstOrNull { it.agent?.id == c.params[0] } ?: throw ApiError(404, "Agent not found: ${c.params[0]}")
        if (s.ownerUserId != c.user.id) throw ApiError(403, "Agent ${c.params[0]} belongs to another account")
        if (s.agent?.verificationStatus != "VERIFIED") throw ApiError(403, "Agent ${c.params[0]} is not verified")
        return s
    }

    private fun agentUpdate(c: Call): Reply {
        val s = agentSeller(c); val b = c.body()
        val shipment = s.agentShipments.firstOrNull { it.id == c.params[1] } ?: throw ApiError(404, "Agent shipment not found: ${c.params[1]}")
        val action = b.text("action") ?: throw ApiError(422, "action is required")
        val target = b.text("target_status")?.uppercase()?.replace(' ', '_')
        if (target != null && target !in AGENT_STATUSES) throw ApiError(422, "Unsupported target_status: $target")
        val normalized = action.uppercase().replace('-', '_').replace(' ', '_')
        val newStatus = target ?: AGENT_ACTIONS[normalized] ?: normalized.takeIf { it in AGENT_STATUSES } ?: shipment.status
        val carrier = b.text("carrier"); val tracking = b.text("manual_tracking_number"); val note = b.text("timeline_note")
        if (newStatus == shipment.status && carrier == null && tracking == null && note == null) {
            throw ApiError(422, "Nothing to update: give a status, carrier, tracking number or note")
        }
        if (shipment.status == "DELIVERED" && newStatus != "DELIVERED") throw ApiError(409, "Shipment ${shipment.id} is already delivered")
        if (newStatus == "IN_TRANSIT") {
            if ((carrier ?: shipment.outboundCarrier) == null) throw ApiError(422, "carrier is required for IN_TRANSIT")
            if ((tracking ?: shipment.manualTrackingNumber) == null) throw ApiError(422, "manual_tracking_number is required for IN_TRANSIT")
        }
        val previous = shipment.status
        carrier?.let { shipment.outboundCarrier = it }; tracking?.let { shipment.manualTrackingNumber = it }
        shipment.status = newStatus
        val orderId = b.text("order_id") ?: shipment.orderIds.firstOrNull().orEmpty()
        val firstOrder = s.orders.firstOrNull { it.id == orderId }
        val request = StubLogisticsRequest(
            state.nextId("lr_"), shipment.buyerId, orderId, shipment.orderIds, firstOrder?.groupId.orEmpty(), firstOrder?.productId.orEmpty(),
            s.id, normalized, b.withoutNulls(), "APPROVED", note, shipment.consolidationId,
        ).apply { reviewerRole = "AGENT"; reviewerId = c.user.id; timeline += StubTimelineItem(newStatus, "AGENT", c.user.id, note) }
        s.requests += request
        shipment.timeline += StubEvent(request.id, orderId, c.user.id, "AGENT", previous, newStatus, note ?: "Agent update: $action")
        shipment.orderIds.mapNotNull { id -> s.orders.firstOrNull { it.id == id } }.forEach { o ->
            carrier?.let { o.outboundCarrier = it }; tracking?.let { o.masterTrackingNumber = it }
        }
        return json(buildJsonObject {
            put("message", "Agent shipment ${shipment.id} updated ($newStatus)"); put("request", request.toJson()); put("agentShipment", shipment.toJson())
        })
    }

    // ---------------------------------------------------------------- files and media

    private fun foldersJson(s: StubSeller) = buildJsonObject { put("folders", strings(s.folders)) }
    private fun file(s: StubSeller, id: String) = s.files.firstOrNull { it.id == id } ?: throw ApiError(404, "File not found: $id")
    private fun ensureFolder(s: StubSeller, folder: String): String =
        s.folders.firstOrNull { it.equals(folder, true) } ?: folder.also { s.folders += it }

    private fun createFile(s: StubSeller, b: JsonObject): Reply {
        val url = b.text("url") ?: throw ApiError(422, "url is required")
        val contentType = b.text("contentType")
        val name = b.text("name") ?: url.substringAfterLast('/').substringBefore('?').ifEmpty { "file" }
        val kind = b.text("kind") ?: when {
            contentType?.startsWith("image/") == true -> "image"; contentType?.startsWith("video/") == true -> "video"; else -> "document"
        }
        val f = StubFile(state.nextId("file_"), name, url, kind, ensureFolder(s, b.text("folder") ?: "Unsorted"), contentType)
        s.files += f
        return json(f.toJson(), 201)
    }

    private fun uploadMedia(c: Call): Reply {
        val type = c.ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val kind: String; val filename: String; val partType: String; val bytes: ByteArray
        if (type.startsWith("multipart/form-data", ignoreCase = true)) {
            val parts = parseMultipart(c.bytes, type)
            val file = parts.firstOrNull { it.name == "file" } ?: throw ApiError(422, "The form needs a \"file\" part")
            kind = parts.firstOrNull { it.name == "kind" }?.data?.toString(Charsets.UTF_8)?.trim().orEmpty().ifEmpty { "file" }
            filename = file.filename?.takeIf { it.isNotBlank() } ?: "upload.bin"
            partType = file.contentType ?: "application/octet-stream"; bytes = file.data
        } else { // raw body with ?kind=&filename= (the app's fallback upload)
            kind = c.query["kind"].orEmpty().ifEmpty { "file" }; filename = c.query["filename"].orEmpty().ifEmpty { "upload.bin" }
            partType = type.ifEmpty { "application/octet-stream" }; bytes = c.bytes
        }
        if (bytes.isEmpty()) throw ApiError(422, "The uploaded file is empty")
        val key = "${UUID.randomUUID().toString().take(8)}-${filename.replace(Regex("[^A-Za-z0-9._-]"), "_").takeLast(80)}"
        state.media[key] = StubMedia(key, filename, partType, bytes, kind)
        // KYC documents count for the active seller (X-Seller-Id when it is one of the user's, else the first).
        val sellerId = c.ex.requestHeaders.getFirst("X-Seller-Id")?.takeIf { it in c.user.sellerIds } ?: c.user.sellerIds.firstOrNull()
        state.sellers[sellerId]?.let { s -> if (kind == "kyc-license") s.kycLicense = true; if (kind == "kyc-video") s.kycVideo = true }
        return json(buildJsonObject {
            put("url", "/media/files/$key"); put("filename", filename); put("key", key); put("size", bytes.size); put("contentType", partType)
        }, 201)
    }

    private class Part(val name: String, val filename: String?, val contentType: String?, val data: ByteArray)

    private fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
        val boundary = Regex("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", RegexOption.IGNORE_CASE).find(contentType)
            ?.let { it.groupValues[1].ifEmpty { it.groupValues[2] } } ?: throw ApiError(400, "multipart boundary missing")
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val nextDelimiter = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = mutableListOf<Part>()
        var pos = indexOf(body, delimiter, 0).takeIf { it >= 0 } ?: throw ApiError(400, "Malformed multipart body")
        while (true) {
            var start = pos + delimiter.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            if (start + 1 < body.size && body[start] == '\r'.code.toByte() && body[start + 1] == '\n'.code.toByte()) start += 2
            val end = indexOf(body, nextDelimiter, start).takeIf { it >= 0 } ?: throw ApiError(400, "Malformed multipart body")
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start).takeIf { it in start..end } ?: throw ApiError(400, "Malformed multipart part")
            val headers = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("content-disposition", true) }.orEmpty()
            fun attr(name: String) = Regex("""\b$name="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val partType = headers.firstOrNull { it.startsWith("content-type", true) }?.substringAfter(':')?.trim()
            parts += Part(attr("name").orEmpty(), attr("filename"), partType, body.copyOfRange(headerEnd + 4, end))
            pos = end + 2
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    // ---------------------------------------------------------------- fixed data

    private companion object {
        /** Order action words (lower case, '-' and ' ' read as '_') and what they do. */
        val ORDER_ACTIONS: Map<String, String> = mapOf(
            "confirm" to listOf("confirm", "confirmed", "accept", "accepted", "process", "processing"),
            "pack" to listOf("pack", "packed", "ready", "ready_to_ship", "mark_ready"),
            "approve" to listOf("approve", "approved", "approve_shipment"),
            "ship" to listOf("ship", "shipped", "mark_shipped", "dispatch", "dispatched"),
            "deliver" to listOf("deliver", "delivered", "mark_delivered"),
            "hold" to listOf("hold", "on_hold", "put_on_hold", "request_docs", "request_qc", "request_additional_qc"),
            "release" to listOf("release", "released", "hold_release", "release_hold", "resume"),
            "cancel" to listOf("cancel", "cancelled", "canceled"),
            "update" to listOf("update", "save", "update_shipment", "update_warehouse", "set_warehouse", "update_tracking", "warehouse"),
        ).flatMap { (action, words) -> words.map { it to action } }.toMap()

        val AGENT_STATUSES = setOf("AT_AGENT_WAREHOUSE", "READY_FOR_OUTBOUND", "IN_TRANSIT", "CUSTOMS", "OUT_FOR_DELIVERY", "DELIVERED", "ON_HOLD")
        val AGENT_ACTIONS = mapOf(
            "RECEIVE" to "AT_AGENT_WAREHOUSE", "RECEIVED" to "AT_AGENT_WAREHOUSE", "MARK_RECEIVED" to "AT_AGENT_WAREHOUSE",
            "READY" to "READY_FOR_OUTBOUND", "CONSOLIDATE" to "READY_FOR_OUTBOUND", "AGENT_CREATE_SHIPMENT" to "READY_FOR_OUTBOUND",
            "SHIP" to "IN_TRANSIT", "DISPATCH" to "IN_TRANSIT", "SHIPPED" to "IN_TRANSIT", "HANDOVER" to "IN_TRANSIT", "MARK_IN_TRANSIT" to "IN_TRANSIT",
            "DELIVER" to "DELIVERED", "MARK_DELIVERED" to "DELIVERED", "HOLD" to "ON_HOLD", "EXCEPTION" to "ON_HOLD",
        )

        val CURRENCIES = buildJsonObject {
            put("baseCurrency", "USD")
            put("supportedCurrencies", buildJsonArray {
                fun currency(code: String, label: String, symbol: String, rate: Double, precision: Int = 2) = add(buildJsonObject {
                    put("code", code); put("label", label); put("symbol", symbol); put("precision", precision); put("rate", rate)
                })
                currency("USD", "US Dollar", "$", 1.0); currency("EUR", "Euro", "€", 0.92); currency("GBP", "British Pound", "£", 0.79)
                currency("CNY", "Chinese Yuan", "¥", 7.24); currency("JPY", "Japanese Yen", "¥", 151.4, precision = 0)
                currency("AED", "UAE Dirham", "د.إ", 3.67)
            })
        }

        /** Deterministic stand-in bytes for the update APK (a ZIP signature, then seeded noise). */
        val apkBytes: ByteArray = ByteArray(6 * 1024).also { java.util.Random(14L).nextBytes(it); byteArrayOf(0x50, 0x4B, 0x03, 0x04).copyInto(it) }

        val updateManifest = buildJsonObject {
            put("appId", "com.brasatia.seller"); put("latestVersionCode", 14); put("latestVersionName", "0.1.13")
            put("apkUrl", "/app-updates/android/seller-14.apk")
            put("apkSha256", MessageDigest.getInstance("SHA-256").digest(apkBytes).joinToString("") { "%02x".format(it) })
            put("sizeBytes", apkBytes.size.toLong()); put("releaseNotes", "Order actions, file renaming and in-app updates.")
            put("publishedAt", "2025-06-01T09:00:00Z")
        }
    }
}

/** Runs the stand-in alone: `main [port]` (default 8080), then blocks until the process is stopped. */
fun main(args: Array<String>) {
    val stub = SellerBackendStub()
    stub.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    println("Seller backend stand-in listening on ${stub.baseUrl} (sample users' password: $SAMPLE_PASSWORD)")
    Thread.currentThread().join()
}
