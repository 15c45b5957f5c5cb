// Backend stand-in for tests and the local start (not the real backend): its in-memory model and JSON views.
package com.brasatia.seller.stubs

import java.time.Instant
import java.time.LocalDate
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** An error answered as `status` with the JSON body {"detail": message}. */
internal class ApiError(val status: Int, message: String) : Exception(message)

internal fun nowIso(): String = Instant.now().toString()
internal fun daysFromToday(days: Long): String = LocalDate.now().plusDays(days).toString()
internal fun strings(values: List<String>) = JsonArray(values.map { JsonPrimitive(it) })
internal fun money(value: Double): Double = Math.round(value * 100.0) / 100.0
internal fun detail(message: String) = buildJsonObject { put("detail", message) }

// ---- reading request bodies ----
private fun JsonObject.prim(key: String): JsonPrimitive? = (this[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }
internal fun JsonObject.str(key: String): String? = prim(key)?.content
/** Trimmed, or null when absent or blank. */
internal fun JsonObject.text(key: String): String? = str(key)?.trim()?.takeIf { it.isNotEmpty() }
internal fun JsonObject.dbl(key: String): Double? =
    prim(key)?.let { it.content.toDoubleOrNull() ?: throw ApiError(422, "$key must be a number") }
internal fun JsonObject.int(key: String): Int? = prim(key)?.let {
    it.content.toDoubleOrNull()?.takeIf { d -> d % 1.0 == 0.0 }?.toInt() ?: throw ApiError(422, "$key must be a whole number")
}
internal fun JsonObject.bool(key: String): Boolean? =
    prim(key)?.let { it.booleanOrNull ?: throw ApiError(422, "$key must be true or false") }
internal fun JsonObject.strList(key: String): List<String>? = (this[key] as? JsonArray)
    ?.mapNotNull { (it as? JsonPrimitive)?.takeUnless { p -> p is JsonNull }?.content?.trim()?.takeIf(String::isNotEmpty) }
internal fun JsonObject.withoutNulls() = JsonObject(filterValues { it !is JsonNull })

// ---- model ----
internal class StubUser(
    val id: String, var email: String, var phone: String, var fullName: String, var password: String,
    val sample: Boolean = false,
) {
    val role = "SELLER"
    val sellerIds = mutableListOf<String>()
    val createdAt = nowIso()
    var contactChannel = ""; var operatingRegion = ""; var bio = ""; var warehouseCity = ""; var warehouseAddress = ""
    var destinationCountries = listOf<String>(); var shippingMethods = listOf<String>(); var manualTracking = true
}

internal class StubProduct(val id: String, var name: String) {
    var factoryId: String? = null; var description = ""; var soloPrice = 0.0; var groupPrice = 0.0; var moq = 1
    var images = listOf<String>(); var reelVideos = listOf<String>(); var status = "DRAFT"
    var leadTimeDays: Int? = null; var incoterm: String? = null; var paymentTerms: String? = null
    var sampleAvailable = false; var samplePriceUsd: Double? = null; var customization: String? = null
    var supplierSku: String? = null; var packagingNotes: String? = null; var dispatchSlaDays: Int? = null
    var internalNotes: String? = null; var verificationStatus = "PENDING"; var stock = 0
    val complete get() = name.length >= 2 && description.isNotBlank() && soloPrice > 0 && groupPrice > 0 && moq >= 1
}

internal class StubGroup(val id: String, val productId: String, var currentQty: Int, val targetQty: Int, var status: String, val timeLeft: String)
internal class StubMilestone(val label: String, var done: Boolean, var date: String?)

internal class StubOrder(
    val id: String, val productId: String, val groupId: String, val buyerId: String, val buyerName: String,
    val qty: Int, val unitPrice: Double,
) {
    var status = "PENDING"; var previousStatus: String? = null; var previousShipmentStatus: String? = null
    var eta = ""; var paymentStatus = "ESCROW_LOCKED"; var paymentMethod = "CARD"; var origin = ""; var destination = ""
    var shipmentStatus = "NOT_SHIPPED"; var carrier: String? = null; var trackingNumber: String? = null
    var holdReason: String? = null; var consolidationId: String? = null; var consolidationStatus: String? = null
    var warehouseName: String? = null; var outboundCarrier: String? = null; var masterTrackingNumber: String? = null
    val milestones = mutableListOf<StubMilestone>()
    val createdAt = nowIso()
    val value get() = money(qty * unitPrice)

    /** Marks the named milestone done (adding it when missing). */
    fun complete(label: String) {
        val m = milestones.firstOrNull { it.label == label } ?: StubMilestone(label, false, null).also { milestones += it }
        if (!m.done) { m.done = true; m.date = LocalDate.now().toString() }
    }
}

internal class StubEvent(
    val requestId: String?, val orderId: String?, val actorId: String?, val actorRole: String?,
    val previousStatus: String?, val newStatus: String, val note: String?, val timestamp: String = nowIso(),
)

internal class StubShipment(val id: String, val orderIds: List<String>, val destination: String, val eta: String, val consolidationId: String? = null) {
    val timeline = mutableListOf<StubEvent>()
}

internal class StubTimelineItem(val status: String, val byRole: String, val byId: String, val note: String?, val at: String = nowIso())

internal class StubLogisticsRequest(
    val id: String, val userId: String, val orderId: String, val orderIds: List<String>, val groupId: String,
    val productId: String, val sellerId: String, val action: String, val payload: JsonObject, var status: String,
    val note: String?, val consolidationId: String?,
) {
    var decisionNote: String? = null; var reviewerRole: String? = null; var reviewerId: String? = null
    val timeline = mutableListOf<StubTimelineItem>()
    val createdAt = nowIso(); var updatedAt = createdAt
}

internal class StubAgent(
    val id: String, val userId: String, val companyName: String, val verificationStatus: String, val warehouseCity: String,
    val warehouseAddress: String, val countries: List<String>, val methods: List<String>,
)

internal class StubAgentShipment(
    val id: String, val buyerId: String, val agentId: String, val orderIds: List<String>, val consolidationId: String?,
    val warehouseAddress: String, var status: String, val destinationCountry: String, val estimatedDelivery: String,
) {
    var outboundCarrier: String? = null; var manualTrackingNumber: String? = null
    val timeline = mutableListOf<StubEvent>()
}

internal class StubTicket(val id: String, val subject: String, var status: String)
internal class StubPromotion(
    val id: String, val name: String, var status: String, var spend: Double, val discountPercent: Double,
    val startDate: String?, val endDate: String?, val monthlyBudget: Double, val productId: String?,
)
internal class StubIssue(val id: String, val title: String, var status: String, val severity: String)
internal class StubFactory(val id: String, val name: String, val location: String, val goodsCategory: String?, val overview: String?)
internal class StubPayout(val id: String, val amount: Double, var status: String, val date: String, val order: String)
internal class StubFile(val id: String, var name: String, val url: String, val kind: String, var folder: String, val contentType: String?) {
    val createdAt = nowIso()
}
internal class StubMedia(val key: String, val filename: String, val contentType: String, val bytes: ByteArray, val kind: String)

/** One seller account; a "store" of a user is one of these. */
internal class StubSeller(val id: String, val ownerUserId: String) {
    var listed = true
    var verifiedName = ""; var companyName = ""; var location = ""; var goodsCategory: String? = null
    var yearsActive: Int? = null; var certifications = listOf<String>()
    var primaryContactName: String? = null; var primaryContactChannel: String? = null
    var overview = ""; var factoryImages = listOf<String>(); var factoryVideos = listOf<String>(); var qualityScore = 0.0
    var kycStatus = "PENDING"; var kycSubmitted = false; var kycLicense = false; var kycVideo = false
    var auditsDue = 0; var passRate = 0; var ctr = 0.0
    var bankName: String? = null; var bankAccount: String? = null
    var agent: StubAgent? = null
    val products = mutableListOf<StubProduct>(); val groups = mutableListOf<StubGroup>(); val orders = mutableListOf<StubOrder>()
    val shipments = mutableListOf<StubShipment>(); val requests = mutableListOf<StubLogisticsRequest>()
    val payouts = mutableListOf<StubPayout>(); val issues = mutableListOf<StubIssue>(); val tickets = mutableListOf<StubTicket>()
    val promotions = mutableListOf<StubPromotion>(); val factories = mutableListOf<StubFactory>()
    val folders = mutableListOf("Unsorted"); val files = mutableListOf<StubFile>()
    val agentShipments = mutableListOf<StubAgentShipment>()

    fun product(id: String) = products.firstOrNull { it.id == id } ?: throw ApiError(404, "Product not found: $id")
    fun order(id: String) = orders.firstOrNull { it.id == id } ?: throw ApiError(404, "Order not found: $id")
    fun group(id: String) = groups.firstOrNull { it.id == id }
}

/** Everything the stand-in knows; one per SellerBackendStub, guarded by synchronized(state). */
internal class StubState {
    val users = linkedMapOf<String, StubUser>()
    val sellers = linkedMapOf<String, StubSeller>()
    val tokens = mutableMapOf<String, String>()
    val otps = mutableMapOf<String, Pair<String, Long>>()
    val media = mutableMapOf<String, StubMedia>()
    private var counter = 5000
    fun nextId(prefix: String) = "$prefix${++counter}"
}

// ---- JSON views (the shapes of the app's data classes) ----
private val ESCROW_LOCKED = setOf("PENDING", "CONFIRMED", "PROCESSING", "READY_TO_SHIP", "ON_HOLD")

internal fun StubProduct.toJson(s: StubSeller) = buildJsonObject {
    put("id", id); put("name", name); put("image", images.firstOrNull() ?: ""); put("images", strings(images))
    put("status", status); put("moq", moq); put("groupPrice", groupPrice); put("soloPrice", soloPrice)
    put("activeGroups", s.groups.count { it.productId == id && it.status == "ACTIVE" })
    put("revenue", money(s.orders.filter { it.productId == id && it.status != "CANCELLED" }.sumOf { it.value }))
    put("description", description); put("reelVideos", strings(reelVideos)); put("reelCount", reelVideos.size)
    put("leadTimeDays", leadTimeDays); put("incoterm", incoterm); put("paymentTerms", paymentTerms)
    put("sampleAvailable", sampleAvailable); put("samplePriceUsd", samplePriceUsd); put("customization", customization)
    put("supplierSku", supplierSku); put("packagingNotes", packagingNotes); put("dispatchSlaDays", dispatchSlaDays)
    put("internalNotes", internalNotes); put("verificationStatus", verificationStatus); put("overrideEnabled", false)
    put("isVisible", status == "LIVE"); put("factoryId", factoryId); put("stock", stock)
}

internal fun StubOrder.toSummary(s: StubSeller) = buildJsonObject {
    val p = s.products.firstOrNull { it.id == productId }
    put("id", id); put("buyerName", buyerName); put("buyerId", buyerId); put("productId", productId)
    put("productName", p?.name ?: ""); put("image", p?.images?.firstOrNull() ?: ""); put("images", strings(p?.images ?: emptyList()))
    put("quantity", qty); put("status", status); put("eta", eta); put("value", value); put("groupId", groupId)
}

internal fun StubOrder.toDetail(s: StubSeller) = buildJsonObject {
    val p = s.products.firstOrNull { it.id == productId }
    val g = s.group(groupId)
    put("id", id); put("participantId", "part_$id"); put("groupId", groupId); put("productId", productId)
    put("productName", p?.name ?: ""); put("image", p?.images?.firstOrNull() ?: ""); put("images", strings(p?.images ?: emptyList()))
    put("buyerName", buyerName); put("buyerId", buyerId); put("status", status); put("qty", qty); put("unitPrice", unitPrice)
    put("value", value); put("eta", eta); put("paymentStatus", paymentStatus); put("paymentMethod", paymentMethod)
    put("groupCurrentQty", g?.currentQty ?: qty); put("groupTargetQty", g?.targetQty ?: qty)
    put("origin", origin); put("destination", destination); put("shipmentStatus", shipmentStatus)
    put("trackingNumber", trackingNumber); put("carrier", carrier)
    put("milestones", buildJsonArray {
        milestones.forEach { m -> add(buildJsonObject { put("label", m.label); put("done", m.done); put("date", m.date) }) }
    })
    put("consolidationId", consolidationId); put("consolidationStatus", consolidationStatus); put("warehouseName", warehouseName)
    put("outboundCarrier", outboundCarrier); put("masterTrackingNumber", masterTrackingNumber); put("holdReason", holdReason)
    put("createdAt", createdAt)
}

internal fun StubGroup.toJson(s: StubSeller) = buildJsonObject {
    put("id", id); put("productName", s.products.firstOrNull { it.id == productId }?.name ?: ""); put("productId", productId)
    put("currentQty", currentQty); put("targetQty", targetQty)
    put("progress", if (targetQty > 0) money(currentQty.toDouble() / targetQty) else 0.0); put("status", status); put("timeLeft", timeLeft)
}

internal fun StubEvent.toJson() = buildJsonObject {
    put("requestId", requestId); put("orderId", orderId); put("actorId", actorId); put("actorRole", actorRole)
    put("previousStatus", previousStatus); put("newStatus", newStatus); put("note", note); put("timestamp", timestamp)
}

internal fun StubShipment.toJson(s: StubSeller) = buildJsonObject {
    val first = orderIds.firstNotNullOfOrNull { id -> s.orders.firstOrNull { it.id == id } }
    val g = first?.let { s.group(it.groupId) }
    put("id", id); put("groupId", first?.groupId ?: ""); put("orderIds", strings(orderIds))
    put("productName", s.products.firstOrNull { it.id == first?.productId }?.name ?: ""); put("destination", destination)
    put("status", first?.shipmentStatus ?: "NOT_SHIPPED"); put("eta", eta); put("carrier", first?.carrier)
    put("trackingNumber", first?.trackingNumber); put("warehouseName", first?.warehouseName); put("holdReason", first?.holdReason)
    put("currentQty", g?.currentQty ?: 0); put("targetQty", g?.targetQty ?: 0)
    put("consolidationId", consolidationId); put("consolidationStatus", if (consolidationId != null) "OPEN" else null)
    put("isConsolidated", consolidationId != null); put("orderCount", orderIds.size)
    put("timelineEvents", JsonArray(timeline.map { it.toJson() }))
}

internal fun StubLogisticsRequest.toJson() = buildJsonObject {
    put("id", id); put("userId", userId); put("orderId", orderId); put("orderIds", strings(orderIds)); put("groupId", groupId)
    put("productId", productId); put("sellerId", sellerId); put("action", action); put("payload", payload); put("status", status)
    put("note", note); put("decisionNote", decisionNote); put("reviewerRole", reviewerRole); put("reviewerId", reviewerId)
    put("consolidationId", consolidationId)
    put("timeline", buildJsonArray {
        timeline.forEach { t ->
            add(buildJsonObject { put("status", t.status); put("at", t.at); put("byRole", t.byRole); put("byId", t.byId); put("note", t.note) })
        }
    })
    put("createdAt", createdAt); put("updatedAt", updatedAt)
}

internal fun StubAgent.toJson() = buildJsonObject {
    put("id", id); put("userId", userId); put("companyName", companyName); put("verificationStatus", verificationStatus)
    put("warehouseCity", warehouseCity); put("warehouseAddress", warehouseAddress)
    put("supportedDestinationCountries", strings(countries)); put("shippingMethods", strings(methods)); put("manualTrackingEnabled", true)
}

internal fun StubAgentShipment.toJson() = buildJsonObject {
    put("id", id); put("buyerId", buyerId); put("agentId", agentId); put("orderIds", strings(orderIds))
    put("consolidationId", consolidationId); put("warehouseAddress", warehouseAddress); put("status", status)
    put("outboundCarrier", outboundCarrier); put("manualTrackingNumber", manualTrackingNumber)
    put("destinationCountry", destinationCountry); put("estimatedDelivery", estimatedDelivery)
    put("timelineEvents", JsonArray(timeline.map { it.toJson() }))
}

internal fun StubSeller.storeJson() = buildJsonObject {
    put("id", id); put("verifiedName", verifiedName); put("companyName", companyName); put("location", location)
    put("goodsCategory", goodsCategory); put("yearsActive", yearsActive); put("certifications", strings(certifications))
    put("primaryContactName", primaryContactName); put("primaryContactChannel", primaryContactChannel)
    put("kycStatus", kycStatus); put("qualityScore", qualityScore); put("productCount", products.size)
    put("activeGroupCount", groups.count { it.status == "ACTIVE" })
}

internal fun StubSeller.kycJson() = buildJsonObject {
    put("status", kycStatus)
    put("reviewSla", when (kycStatus) { "VERIFIED" -> "Completed"; "UNDER_REVIEW" -> "2 business days"; else -> "Starts when both documents are submitted" })
    put("escrowAccess", when (kycStatus) { "VERIFIED" -> "FULL"; "UNDER_REVIEW" -> "LIMITED"; else -> "LOCKED" })
    put("files", buildJsonObject { put("license", kycLicense); put("video", kycVideo) })
    put("submitted", kycSubmitted)
}

internal fun StubSeller.profileJson() = buildJsonObject {
    val signals = listOfNotNull(
        "KYC verified".takeIf { kycStatus == "VERIFIED" }, yearsActive?.let { "$it years active" },
        "Quality score $qualityScore".takeIf { qualityScore > 0 },
    ) + certifications.map { "$it certified" }
    put("companyName", companyName); put("location", location); put("overview", overview); put("trustSignals", strings(signals))
    put("factoryImages", strings(factoryImages)); put("factoryVideos", strings(factoryVideos)); put("yearsActive", yearsActive)
    put("certifications", strings(certifications)); put("primaryContactName", primaryContactName)
    put("primaryContactChannel", primaryContactChannel)
}

internal fun StubSeller.overviewJson() = buildJsonObject {
    val live = orders.filter { it.status != "CANCELLED" }
    val alerts = buildList {
        if (kycStatus != "VERIFIED") add("KYC ${kycStatus.lowercase().replace('_', ' ')}" to
            if (kycStatus == "UNDER_REVIEW") "Documents are under review; payouts stay limited until verified."
            else "Upload your business license and factory video to unlock escrow payouts.")
        products.filter { it.stock < LOW_STOCK }.forEach { add("Low stock: ${it.name}" to "Only ${it.stock} units left") }
        requests.count { it.status == "PENDING" }.takeIf { it > 0 }?.let { add("Logistics requests" to "$it buyer request(s) awaiting your decision") }
        orders.count { it.status == "ON_HOLD" }.takeIf { it > 0 }?.let { add("Orders on hold" to "$it order(s) are on hold") }
        issues.count { it.status != "RESOLVED" }.takeIf { it > 0 }?.let { add("Quality issues" to "$it open quality issue(s)") }
    }
    put("seller", buildJsonObject {
        put("id", id); put("factoryName", companyName); put("location", location); put("qualityScore", qualityScore); put("kycStatus", kycStatus)
    })
    put("metrics", buildJsonObject {
        put("totalRevenue", money(live.sumOf { it.value })); put("activeGroups", groups.count { it.status == "ACTIVE" })
        put("pendingShipments", live.count { it.status !in setOf("SHIPPED", "DELIVERED") })
        put("liveListings", products.count { it.status == "LIVE" }); put("totalOrders", orders.size)
    })
    put("recentOrders", JsonArray(orders.asReversed().take(5).map { it.toSummary(this@overviewJson) }))
    put("liveGroups", JsonArray(groups.filter { it.status == "ACTIVE" }.map { it.toJson(this@overviewJson) }))
    put("alerts", JsonArray(alerts.map { (label, text) -> buildJsonObject { put("label", label); put("detail", text) } }))
}

internal const val LOW_STOCK = 100

internal fun StubSeller.inventoryJson() = buildJsonObject {
    val items = products.map { p ->
        buildJsonObject {
            put("id", "inv_${p.id}"); put("productId", p.id); put("name", p.name); put("image", p.images.firstOrNull() ?: "")
            put("stock", p.stock)
            put("priceTiers", buildJsonArray {
                if (p.moq > 1) add(buildJsonObject { put("qty", "1-${p.moq - 1}"); put("price", p.soloPrice) })
                add(buildJsonObject { put("qty", "${p.moq}+"); put("price", if (p.groupPrice > 0) p.groupPrice else p.soloPrice) })
            })
            put("activeGroups", groups.count { it.productId == p.id && it.status == "ACTIVE" })
        }
    }
    val low = products.filter { it.stock < LOW_STOCK }
    put("summary", buildJsonObject {
        put("totalSkus", products.size); put("lowStock", low.size)
        put("avgMoq", if (products.isEmpty()) 0 else Math.round(products.map { it.moq }.average()).toInt())
        put("activeGroups", groups.count { it.status == "ACTIVE" })
    })
    put("items", JsonArray(items))
    put("lowStockAlerts", JsonArray(low.map { p -> buildJsonObject { put("id", "low_${p.id}"); put("name", p.name); put("remaining", p.stock) } }))
}

internal fun StubSeller.escrowJson() = buildJsonObject {
    fun bucket(o: StubOrder) = when (o.status) {
        in ESCROW_LOCKED -> "LOCKED"; "SHIPPED" -> "PENDING_RELEASE"; "DELIVERED" -> "RELEASED"; else -> "REFUNDED"
    }
    put("summary", buildJsonObject {
        put("locked", money(orders.filter { bucket(it) == "LOCKED" }.sumOf { it.value }))
        put("pendingRelease", money(orders.filter { bucket(it) == "PENDING_RELEASE" }.sumOf { it.value }))
        put("released", money(orders.filter { bucket(it) == "RELEASED" }.sumOf { it.value }))
    })
    put("items", JsonArray(orders.map { o ->
        buildJsonObject {
            put("id", "esc_${o.id}"); put("order", o.id); put("amount", o.value); put("status", bucket(o))
            put("paymentStatus", o.paymentStatus); put("paymentMethod", o.paymentMethod)
        }
    }))
}

internal fun StubSeller.availableBalance(): Double =
    money((orders.filter { it.status == "DELIVERED" }.sumOf { it.value } - payouts.sumOf { it.amount }).coerceAtLeast(0.0))

internal fun StubSeller.payoutsJson() = buildJsonObject {
    put("summary", buildJsonObject {
        put("availableBalance", availableBalance())
        put("scheduled", money(payouts.filter { it.status == "SCHEDULED" }.sumOf { it.amount }))
        put("completed", money(payouts.filter { it.status == "COMPLETED" }.sumOf { it.amount }))
    })
    put("items", JsonArray(payouts.map { p ->
        buildJsonObject { put("id", p.id); put("amount", p.amount); put("status", p.status); put("date", p.date); put("order", p.order) }
    }))
    put("bankMethod", bankName?.let { "$it ••••${bankAccount.orEmpty().takeLast(4)}" })
}

internal fun StubSeller.qualityJson() = buildJsonObject {
    put("summary", buildJsonObject { put("openIssues", issues.count { it.status != "RESOLVED" }); put("auditsDue", auditsDue); put("passRate", passRate) })
    put("issues", JsonArray(issues.map { i ->
        buildJsonObject { put("id", i.id); put("title", i.title); put("status", i.status); put("severity", i.severity) }
    }))
}

internal fun StubTicket.toJson() = buildJsonObject { put("id", id); put("subject", subject); put("status", status) }

internal fun StubSeller.promotionsJson() = buildJsonObject {
    val active = promotions.filter { it.status == "ACTIVE" }
    put("summary", buildJsonObject { put("activeCampaigns", active.size); put("monthlySpend", money(active.sumOf { it.spend })); put("ctr", ctr) })
    put("campaigns", JsonArray(promotions.map { p ->
        buildJsonObject {
            put("id", p.id); put("name", p.name); put("status", p.status); put("spend", p.spend); put("discountPercent", p.discountPercent)
            put("startDate", p.startDate); put("endDate", p.endDate); put("monthlyBudget", p.monthlyBudget); put("productId", p.productId)
        }
    }))
}

internal fun StubFactory.toJson() = buildJsonObject {
    put("id", id); put("name", name); put("location", location); put("goods_category", goodsCategory); put("overview", overview)
}

internal fun StubFile.toJson() = buildJsonObject {
    put("id", id); put("name", name); put("url", url); put("kind", kind); put("folder", folder); put("contentType", contentType); put("createdAt", createdAt)
}

internal fun StubUser.sampleJson() = buildJsonObject {
    put("id", id); put("email", email); put("phone", phone); put("fullName", fullName); put("password", password)
    put("role", role); put("sellerId", sellerIds.firstOrNull()); put("sellerIds", strings(sellerIds))
}
