// Backend stand-in for tests and the local start (not the real backend): the seed data and generated media.
package com.brasatia.seller.stubs

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The password of every seeded sample user. */
internal const val SAMPLE_PASSWORD = "seller12345"

private class SellerSpec(
    val userName: String, val email: String, val phone: String, val company: String, val location: String,
    val category: String, val products: List<Triple<String, Double, Int>>, val buyers: List<String>,
    val destinations: List<String>, val color: Int, val kycStatus: String,
)

// The three sample sellers that LoginViewModel names (ids user_seller_N / seller_N).
private val SPECS = listOf(
    SellerSpec(
        "Dana Reed", "seller.primary@demo-shop.example", "+8613000000001", "Reed Textiles Co.", "Guangzhou, China", "Apparel",
        listOf(Triple("Organic Cotton T-Shirt", 6.5, 200), Triple("Recycled Denim Jacket", 24.0, 50), Triple("Linen Tote Bag", 3.2, 300)),
        listOf("Northwind Retail", "Lumen Boutique", "Harbor Outfitters", "Cedar & Co."),
        listOf("Hamburg, Germany", "Austin, USA", "Lyon, France", "Leeds, UK"), 0x2E7D32, "PENDING",
    ),
    SellerSpec(
        "Sam Hollis", "seller.delta@demo-shop.example", "+8613000000002", "Hollis Home Goods", "Ningbo, China", "Home & Kitchen",
        listOf(Triple("Bamboo Cutting Board", 4.8, 150), Triple("Ceramic Mug Set", 9.5, 100), Triple("Cast Iron Skillet", 14.0, 80)),
        listOf("Oakline Stores", "Kitchen Loft", "Maple Market"),
        listOf("Rotterdam, Netherlands", "Toronto, Canada", "Madrid, Spain"), 0x8D6E63, "UNDER_REVIEW",
    ),
    SellerSpec(
        "Kim Archer", "seller.apex@demo-shop.example", "+8613000000003", "Apex Electronics Ltd.", "Shenzhen, China", "Electronics",
        listOf(Triple("USB-C Fast Charger 65W", 7.9, 500), Triple("Wireless Earbuds", 12.5, 200), Triple("Smart LED Bulb", 3.6, 400)),
        listOf("Volt Retail", "Pixel Mart", "Circuit City Traders"),
        listOf("Dubai, UAE", "Sydney, Australia", "Warsaw, Poland"), 0x1565C0, "VERIFIED",
    ),
)

private val MILESTONES = listOf("Order placed", "Confirmed", "Packed", "Shipped", "Delivered")

internal fun seedState(state: StubState) {
    SPECS.forEachIndexed { index, spec -> seedSeller(state, index + 1, spec) }
}

private fun seedSeller(state: StubState, n: Int, spec: SellerSpec) {
    val user = StubUser("user_seller_$n", spec.email, spec.phone, spec.userName, SAMPLE_PASSWORD, sample = true).apply {
        contactChannel = "WhatsApp ${spec.phone}"; operatingRegion = spec.location.substringAfter(", ")
        bio = "Export manager, ${spec.company}"; warehouseCity = spec.location.substringBefore(",")
        warehouseAddress = "${10 * n} Export Park Road, ${spec.location}"
        destinationCountries = spec.destinations.map { it.substringAfter(", ") }; shippingMethods = listOf("SEA", "AIR")
    }
    val s = StubSeller("seller_$n", user.id).apply {
        verifiedName = spec.company; companyName = spec.company; location = spec.location; goodsCategory = spec.category
        yearsActive = 4 + 3 * n; certifications = listOf("ISO 9001", if (n == 1) "OEKO-TEX" else "CE")
        primaryContactName = spec.userName; primaryContactChannel = spec.email
        overview = "${spec.company} makes ${spec.category.lowercase()} for wholesale buyers in ${spec.location}."
        qualityScore = 4.2 + 0.2 * n; kycStatus = spec.kycStatus
        kycSubmitted = spec.kycStatus != "PENDING"; kycLicense = kycSubmitted; kycVideo = kycSubmitted
        auditsDue = 1; passRate = 94 + n; ctr = 2.1 + 0.4 * n
    }
    user.sellerIds += s.id
    state.users[user.id] = user
    state.sellers[s.id] = s

    // Media the seed records point at, served by GET /media/files/{key}.
    fun addMedia(key: String, type: String, bytes: ByteArray) { state.media[key] = StubMedia(key, key, type, bytes, "seed") }
    val factoryImage = "seed-factory-$n.png"
    addMedia(factoryImage, "image/png", solidPng(96, 64, spec.color xor 0x404040))
    s.factoryImages = listOf("/media/files/$factoryImage")

    s.factories += StubFactory("fac_${n}01", "${spec.company} Main Plant", spec.location, spec.category, "Main production line and QC lab.")
    val port = spec.location.substringBefore(",") + " Port Zone, China"
    s.factories += StubFactory("fac_${n}02", "${spec.company} Packing Hub", port, "Packaging", "Packing and export consolidation.")

    val stocks = listOf(1200, 40, 350)
    spec.products.forEachIndexed { i, (name, price, moq) ->
        val key = "seed-prod_$n${i + 1}.png"
        addMedia(key, "image/png", solidPng(64, 64, spec.color + 0x203040 * i))
        s.products += StubProduct("prod_$n${"%02d".format(i + 1)}", name).apply {
            factoryId = s.factories[0].id; description = "$name made by ${spec.company}; wholesale packed, export ready."
            soloPrice = price; groupPrice = money(price * 0.82); this.moq = moq; images = listOf("/media/files/$key")
            status = if (i < 2) "LIVE" else "PENDING_REVIEW"; verificationStatus = if (i < 2) "VERIFIED" else "PENDING"
            leadTimeDays = 14 + 7 * i; incoterm = "FOB"; paymentTerms = "30% deposit, 70% before shipment"
            sampleAvailable = i != 2; samplePriceUsd = if (i != 2) money(price * 2) else null
            supplierSku = "SKU-$n-${100 + i}"; dispatchSlaDays = 3 + i; stock = stocks[i]
        }
    }
    s.groups += StubGroup("grp_${n}01", s.products[0].id, 320, 500, "ACTIVE", "3d 4h")
    s.groups += StubGroup("grp_${n}02", s.products[1].id, 80, 200, "ACTIVE", "18h")

    val statuses = if (n == 1) listOf("PENDING", "PROCESSING", "SHIPPED", "DELIVERED") else listOf("PENDING", "SHIPPED", "DELIVERED")
    statuses.forEachIndexed { i, status ->
        val product = s.products[i % 2]
        val qty = listOf(100, 50, 200, 60)[i]
        val id = "ord_$n${"%03d".format(i + 1)}"
        s.orders += StubOrder(id, product.id, s.groups[i % 2].id, "buyer_$n${i + 1}", spec.buyers[i], qty, product.groupPrice).apply {
            this.status = status; origin = spec.location; destination = spec.destinations[i]
            val rank = when (status) { "PENDING" -> 0; "PROCESSING" -> 2; "SHIPPED" -> 3; else -> 4 }
            MILESTONES.forEachIndexed { m, label -> milestones += StubMilestone(label, m <= rank, if (m <= rank) daysFromToday((m - 12L + i)) else null) }
            eta = daysFromToday(if (status == "DELIVERED") -3L else 10L + 4 * i)
            paymentStatus = if (status == "PENDING") "ESCROW_LOCKED" else "PAID"
            paymentMethod = if (i % 2 == 0) "CARD" else "BANK_TRANSFER"
            when (status) {
                "PROCESSING" -> { shipmentStatus = "PREPARING"; warehouseName = "${spec.company} Packing Hub" }
                "SHIPPED" -> { shipmentStatus = "IN_TRANSIT"; carrier = "DHL Express"; trackingNumber = "DHL$n${4000 + i}771"; outboundCarrier = carrier }
                "DELIVERED" -> { shipmentStatus = "DELIVERED"; carrier = "FedEx"; trackingNumber = "FX$n${7000 + i}210"; outboundCarrier = carrier }
            }
        }
    }
    // Two shipments over the second and third orders.
    listOf(1, 2).forEach { i ->
        val o = s.orders[i]
        s.shipments += StubShipment("shp_$n${"%02d".format(i)}", listOf(o.id), o.destination, o.eta, if (i == 2) "cons_${n}01" else null).apply {
            timeline += StubEvent(null, o.id, user.id, "SELLER", null, o.shipmentStatus, "Shipment created", nowIso())
        }
    }

    // Buyer requests awaiting the seller's decision.
    val delivered = s.orders.last()
    val requestSpecs = listOfNotNull(
        Triple(delivered, "RETURN_PICKUP", "Two cartons arrived damaged; please arrange a pickup."),
        Triple(s.orders[0], "CHANGE_DELIVERY_ADDRESS", "Please deliver to our new warehouse instead."),
        if (n == 1) Triple(s.orders[1], "REQUEST_AGENT_ADDRESS", "Send the goods to our sourcing agent in Yiwu.") else null,
    )
    requestSpecs.forEachIndexed { i, (o, action, note) ->
        s.requests += StubLogisticsRequest(
            "lr_$n${"%02d".format(i + 1)}", o.buyerId, o.id, listOf(o.id), o.groupId, o.productId, s.id, action,
            buildJsonObject { put("buyer_name", o.buyerName); put("destination", o.destination) }, "PENDING", note, null,
        ).apply { timeline += StubTimelineItem("PENDING", "BUYER", o.buyerId, note) }
    }

    s.payouts += StubPayout("pay_${n}01", money(delivered.value * 0.5), "COMPLETED", daysFromToday(-2), delivered.id)
    s.payouts += StubPayout("pay_${n}02", money(delivered.value * 0.2), "SCHEDULED", daysFromToday(5), delivered.id)
    s.issues += StubIssue("qi_${n}01", "Stitching defects in batch B-1$n", "OPEN", "HIGH")
    s.issues += StubIssue("qi_${n}02", "Carton label misprint", "RESOLVED", "LOW")
    s.tickets += StubTicket("tkt_${n}01", "Payout for ${delivered.id} not received", "OPEN")
    s.tickets += StubTicket("tkt_${n}02", "Update business license details", "RESOLVED")
    s.promotions += StubPromotion(
        "promo_${n}01", "Spring wholesale push", "ACTIVE", 420.0, 12.0, daysFromToday(-20), daysFromToday(40), 800.0, s.products[0].id,
    )
    s.promotions += StubPromotion("promo_${n}02", "Winter clearance", "ENDED", 150.0, 20.0, daysFromToday(-120), daysFromToday(-60), 300.0, null)

    s.folders += "Catalog"
    s.files += StubFile("file_${n}01", "${spec.products[0].first}.png", s.products[0].images[0], "image", "Catalog", "image/png")
    val specKey = "seed-spec-sheet-$n.txt"
    addMedia(specKey, "text/plain", "${spec.company} spec sheet\n${spec.products.joinToString("\n") { "${it.first}: MOQ ${it.third}" }}\n".toByteArray())
    s.files += StubFile("file_${n}02", "spec-sheet.txt", "/media/files/$specKey", "document", "Unsorted", "text/plain")

    if (n == 1) {
        val agent = StubAgent(
            "agent_1", user.id, "Reed Freight Partners", "VERIFIED", "Yiwu", "88 Futian Logistics Park, Yiwu, China",
            listOf("DE", "US", "FR", "GB"), listOf("SEA", "AIR", "RAIL"),
        )
        s.agent = agent
        listOf(s.orders[1], s.orders[2]).forEachIndexed { i, o ->
            s.agentShipments += StubAgentShipment(
                "ash_1${"%02d".format(i + 1)}", o.buyerId, agent.id, listOf(o.id), if (i == 1) "cons_101" else null,
                agent.warehouseAddress, if (i == 0) "AT_AGENT_WAREHOUSE" else "READY_FOR_OUTBOUND",
                o.destination.substringAfter(", "), daysFromToday(12L + 6 * i),
            ).apply { timeline += StubEvent(null, o.id, agent.id, "AGENT", null, status, "Received at agent warehouse") }
        }
    }
}

/** A small valid PNG with a diagonal shade of [rgb], so image loaders have something real to draw. */
internal fun solidPng(width: Int, height: Int, rgb: Int): ByteArray {
    val raw = ByteArrayOutputStream()
    for (y in 0 until height) {
        raw.write(0)
        for (x in 0 until width) {
            val shade = (x + y) * 60 / (width + height)
            raw.write(((rgb shr 16 and 0xFF) + shade).coerceAtMost(255)); raw.write(((rgb shr 8 and 0xFF) + shade).coerceAtMost(255))
            raw.write(((rgb and 0xFF) + shade).coerceAtMost(255))
        }
    }
    val idat = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(raw.toByteArray()) } }.toByteArray()
    val bytes = ByteArrayOutputStream()
    val out = DataOutputStream(bytes)
    fun chunk(type: String, data: ByteArray) {
        val t = type.toByteArray(Charsets.US_ASCII)
        out.writeInt(data.size); out.write(t); out.write(data)
        out.writeInt(CRC32().apply { update(t); update(data) }.value.toInt())
    }
    out.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
    chunk("IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", idat)
    chunk("IEND", ByteArray(0))
    return bytes.toByteArray()
}
