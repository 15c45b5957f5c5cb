/*
 * Gives the seller app one entry point over the locally stored session and the remote seller API.
 * Most methods forward straight to SellerApiClient, and several first trim user-entered text and
 * turn blank values into null. The login, signup and OTP flows map the auth response into a
 * SellerSession and persist it together with the active store id, which currentSession later
 * merges back in. The update methods need an AppUpdateManager, which only create() supplies; on an
 * instance built without one, they throw IllegalStateException.
 */
package com.brasatia.seller.data

import android.content.Context
import java.io.File

/**
 * The default apiClient is built from the same sessionStore passed here, so both share one store.
 * updateManager defaults to null, which leaves the update methods unusable unless a manager is
 * passed in.
 */
class SellerRepository(
    private val sessionStore: SellerSessionStore,
    private val apiClient: SellerApiClient = SellerApiClient(sessionStore),
    private val updateManager: AppUpdateManager? = null
) {

    /**
     * Returns null when no session is stored. Otherwise the active store id, when set, replaces
     * sellerId in the returned copy. For example, stored sellerId "s1" with active store "s2"
     * gives "s2", and a null active store keeps "s1". Nothing is written back to the store.
     */
    fun currentSession(): SellerSession? {
        val stored = sessionStore.loadSession() ?: return null
        val activeStoreId = sessionStore.loadActiveStoreId()
        return stored.copy(sellerId = activeStoreId ?: stored.sellerId)
    }

    /**
     * Reads and writes of the base URL go straight to the session store with no checking here.
     */
    fun loadBaseUrl(): String = sessionStore.loadBaseUrl()

    fun saveBaseUrl(baseUrl: String) {
        sessionStore.saveBaseUrl(baseUrl)
    }

    /**
     * The active store id may be null; currentSession then falls back to the session's own
     * sellerId.
     */
    fun loadActiveStoreId(): String? = sessionStore.loadActiveStoreId()

    fun saveActiveStoreId(storeId: String?) {
        sessionStore.saveActiveStoreId(storeId)
    }

    fun clearSession() {
        sessionStore.clearSession()
    }

    suspend fun loadSampleUsers(role: String): AuthSampleUsersResponse {
        return apiClient.getSampleUsers(role)
    }

    /**
     * Persists the new session, then overwrites the active store id with the user's sellerId. That
     * value is passed through even when it is null, so any store selected before login is
     * replaced.
     */
    suspend fun loginEmail(email: String, password: String): SellerSession {
        val response = apiClient.loginWithEmail(email, password)
        // loginEmail, signupSellerAgent and verifyPhoneOtp map the auth response into
        // SellerSession in the same way. A change to this mapping has to be made in all three.
        val session = SellerSession(
            role = response.user.role,
            userId = response.user.id,
            sellerId = response.user.sellerId,
            token = response.token
        )
        sessionStore.saveSession(session)
        sessionStore.saveActiveStoreId(response.user.sellerId)
        return session
    }

    /**
     * The role is fixed to "SELLER". Name, email and phone are trimmed, while the password is sent
     * exactly as typed.
     */
    suspend fun signupSellerAgent(
        fullName: String,
        email: String,
        phone: String,
        password: String,
        factoryName: String?,
        factoryLocation: String?
    ): SellerSession {
        // The optional factory fields become null when blank after trimming. For example, "  " is
        // sent as null and " Porto " as "Porto".
        val response = apiClient.signupSeller(
            AuthSignupPayload(
                name = fullName.trim(),
                email = email.trim(),
                phone = phone.trim(),
                password = password,
                role = "SELLER",
                sellerFactoryName = factoryName?.trim()?.takeIf { it.isNotBlank() },
                sellerFactoryLocation = factoryLocation?.trim()?.takeIf { it.isNotBlank() }
            )
        )
        val session = SellerSession(
            role = response.user.role,
            userId = response.user.id,
            sellerId = response.user.sellerId,
            token = response.token
        )
        sessionStore.saveSession(session)
        sessionStore.saveActiveStoreId(response.user.sellerId)
        return session
    }

    /**
     * Only requests the code; no session is saved until verifyPhoneOtp succeeds.
     */
    suspend fun requestPhoneOtp(
        phone: String,
        role: String
    ): PhoneOtpRequestResponse {
        return apiClient.requestPhoneOtp(phone, role)
    }

    /**
     * Saves the session and active store id in the same order as loginEmail, so a verified phone
     * login also resets the selected store.
     */
    suspend fun verifyPhoneOtp(
        phone: String,
        code: String,
        role: String
    ): SellerSession {
        val response = apiClient.verifyPhoneOtp(phone, code, role)
        val session = SellerSession(
            role = response.user.role,
            userId = response.user.id,
            sellerId = response.user.sellerId,
            token = response.token
        )
        sessionStore.saveSession(session)
        sessionStore.saveActiveStoreId(response.user.sellerId)
        return session
    }

    suspend fun getStores(userId: String): List<SellerStore> {
        return apiClient.getSellerAccountStores(userId)
    }

    suspend fun getAgentProfile(userId: String): SellerAgentProfileResponse {
        return apiClient.getSellerAccountProfile(userId)
    }

    /**
     * fullName and phone are trimmed but still sent when blank. The other text fields become null
     * when blank. In the two list fields each entry is trimmed and empty ones are dropped, so ["
     * US ", ""] becomes ["US"].
     */
    suspend fun updateAgentProfile(
        userId: String,
        form: SellerAgentProfileResponse
    ): SellerAgentProfileResponse {
        return apiClient.updateSellerAccountProfile(
            userId = userId,
            payload = SellerAgentProfileUpdatePayload(
                fullName = form.fullName.trim(),
                phone = form.phone.trim(),
                contactChannel = form.contactChannel.trim().takeIf { it.isNotBlank() },
                operatingRegion = form.operatingRegion.trim().takeIf { it.isNotBlank() },
                bio = form.bio.trim().takeIf { it.isNotBlank() },
                warehouseCity = form.warehouseCity.trim().takeIf { it.isNotBlank() },
                warehouseAddress = form.warehouseAddress.trim().takeIf { it.isNotBlank() },
                supportedDestinationCountries = form.supportedDestinationCountries
                    .map { it.trim() }
                    .filter { it.isNotBlank() },
                shippingMethods = form.shippingMethods
                    .map { it.trim() }
                    .filter { it.isNotBlank() },
                manualTrackingEnabled = form.manualTrackingEnabled
            )
        )
    }

    /**
     * certifications arrives as one comma-separated string, which is split, trimmed, stripped of
     * blanks and de-duplicated. For example, "ISO, ,CE,ISO" becomes ["ISO", "CE"]. yearsActive is
     * converted by SellerValidators.parseYearsActive.
     */
    suspend fun createStore(
        userId: String,
        draft: SellerStoreDraft
    ): SellerStore {
        val response = apiClient.createSellerAccountStore(
            userId = userId,
            payload = CreateSellerAccountStorePayload(
                verifiedName = draft.verifiedName.trim(),
                location = draft.location.trim(),
                goodsCategory = draft.goodsCategory.trim().takeIf { it.isNotBlank() },
                yearsActive = SellerValidators.parseYearsActive(draft.yearsActive),
                certifications = draft.certifications
                    .split(",")
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
                    .distinct(),
                primaryContactName = draft.primaryContactName.trim().takeIf { it.isNotBlank() },
                primaryContactChannel = draft.primaryContactChannel.trim().takeIf { it.isNotBlank() }
            )
        )
        // The new store becomes active only when none is set yet. The first store created is
        // selected automatically, and later ones do not change the selection.
        if (sessionStore.loadActiveStoreId() == null) {
            sessionStore.saveActiveStoreId(response.store.id)
        }
        return response.store
    }

    /**
     * These seller-scoped reads pass sellerId through unchanged; nothing is cached or validated in
     * this class.
     */
    suspend fun getOverview(sellerId: String): SellerOverview = apiClient.getSellerOverview(sellerId)

    suspend fun getInventory(sellerId: String): SellerInventoryResponse = apiClient.getSellerInventory(sellerId)

    suspend fun getQuality(sellerId: String): SellerQualityResponse = apiClient.getSellerQuality(sellerId)

    suspend fun getSupport(sellerId: String): List<SellerSupportTicket> = apiClient.getSellerSupport(sellerId)

    suspend fun createSupportTicket(
        sellerId: String,
        subject: String
    ): SellerSupportTicketCreateResponse {
        // The ticket subject is sent trimmed.
        return apiClient.createSellerSupportTicket(
            sellerId = sellerId,
            payload = SellerSupportTicketCreatePayload(subject = subject.trim())
        )
    }

    suspend fun getPromotions(sellerId: String): SellerPromotionsResponse = apiClient.getSellerPromotions(sellerId)

    /**
     * Unlike the other create calls, the promotion payload is forwarded as given, with no
     * trimming.
     */
    suspend fun createPromotion(sellerId: String, payload: SellerPromotionCreatePayload): SellerPromotionCreateResponse {
        return apiClient.createSellerPromotion(sellerId, payload)
    }

    suspend fun getProfile(sellerId: String): SellerProfileResponse = apiClient.getSellerProfile(sellerId)

    suspend fun getFactories(sellerId: String): List<FactoryModel> = apiClient.getSellerFactories(sellerId)

    /**
     * The API client's result is discarded, so callers must re-read getFactories to see the new
     * factory.
     */
    suspend fun createFactory(sellerId: String, payload: FactoryCreatePayload) {
        apiClient.createSellerFactory(sellerId, payload)
    }

    /**
     * companyName, location and overview are trimmed and sent even when blank. The image, video
     * and certification lists are sent as null when empty, without trimming their entries. The
     * contact fields are trimmed null-safely and become null when blank.
     */
    suspend fun updateProfile(sellerId: String, form: SellerProfileResponse): SellerProfileResponse {
        return apiClient.updateSellerProfile(
            sellerId = sellerId,
            payload = SellerProfileUpdatePayload(
                companyName = form.companyName.trim(),
                location = form.location.trim(),
                overview = form.overview.trim(),
                factoryImages = form.factoryImages.takeIf { it.isNotEmpty() },
                factoryVideos = form.factoryVideos.takeIf { it.isNotEmpty() },
                yearsActive = form.yearsActive,
                certifications = form.certifications.takeIf { it.isNotEmpty() },
                primaryContactName = form.primaryContactName?.trim()?.takeIf { it.isNotBlank() },
                primaryContactChannel = form.primaryContactChannel?.trim()?.takeIf { it.isNotBlank() }
            )
        )
    }

    suspend fun getKyc(sellerId: String): SellerKycResponse = apiClient.getSellerKyc(sellerId)

    /**
     * Only the two upload flags are sent; the uploaded files themselves are not passed through
     * here.
     */
    suspend fun submitKyc(sellerId: String, licenseUploaded: Boolean, videoUploaded: Boolean): SellerKycResponse {
        return apiClient.submitSellerKyc(sellerId, licenseUploaded, videoUploaded)
    }

    suspend fun getEscrow(sellerId: String): EscrowResponse = apiClient.getSellerEscrow(sellerId)

    suspend fun getPayouts(sellerId: String): PayoutResponse = apiClient.getSellerPayouts(sellerId)

    /**
     * bank and account are forwarded untrimmed.
     */
    suspend fun savePayoutBankMethod(
        sellerId: String,
        bank: String,
        account: String
    ): BankMethodResponse {
        return apiClient.savePayoutBankMethod(sellerId, bank, account)
    }

    suspend fun listOrders(sellerId: String): List<SellerOrderSummary> {
        return apiClient.listSellerOrders(sellerId)
    }

    suspend fun getOrderDetail(
        sellerId: String,
        orderId: String
    ): SellerOrderDetail {
        return apiClient.getSellerOrderDetail(sellerId, orderId)
    }

    suspend fun listShipments(sellerId: String): List<SellerShipment> {
        return apiClient.listSellerShipments(sellerId)
    }

    suspend fun listLogisticsRequests(sellerId: String): List<LogisticsRequest> =
        apiClient.listSellerLogisticsRequests(sellerId)

    /**
     * decision and note are passed as given, unlike applyOrderAction, which trims its optional
     * text.
     */
    suspend fun decideLogisticsRequest(
        sellerId: String,
        requestId: String,
        decision: String,
        note: String?
    ): LogisticsDecisionResponse =
        apiClient.decideSellerLogisticsRequest(sellerId, requestId, decision, note)

    suspend fun createLogisticsRequest(
        sellerId: String,
        payload: SellerLogisticsCreatePayload
    ): SellerLogisticsCreateResponse =
        apiClient.createSellerLogisticsRequest(sellerId, payload)

    /**
     * May return null, as declared by the API client's return type.
     */
    suspend fun getAgentLogisticsProfile(sellerId: String): AgentProfile? =
        apiClient.getSellerAgentLogisticsProfile(sellerId)

    suspend fun listAgentShipments(agentId: String): List<AgentShipment> =
        apiClient.listAgentShipments(agentId)

    suspend fun submitAgentLogisticsUpdate(
        agentId: String,
        agentShipmentId: String,
        payload: AgentManualLogisticsUpdatePayload
    ): AgentManualLogisticsUpdateResponse =
        apiClient.submitAgentManualLogisticsUpdate(agentId, agentShipmentId, payload)

    /**
     * action is sent as given. Each optional field is trimmed and turned into null when blank, so
     * raw text-field values can be passed directly; for example, a tracking number of "  " is sent
     * as null.
     */
    suspend fun applyOrderAction(
        sellerId: String,
        orderId: String,
        action: String,
        carrier: String? = null,
        trackingNumber: String? = null,
        warehouseName: String? = null,
        holdReason: String? = null,
        note: String? = null
    ): SellerOrderDetail {
        return apiClient.applySellerOrderAction(
            sellerId = sellerId,
            orderId = orderId,
            payload = SellerOrderActionPayload(
                action = action,
                carrier = carrier?.trim()?.takeIf { it.isNotBlank() },
                trackingNumber = trackingNumber?.trim()?.takeIf { it.isNotBlank() },
                warehouseName = warehouseName?.trim()?.takeIf { it.isNotBlank() },
                holdReason = holdReason?.trim()?.takeIf { it.isNotBlank() },
                note = note?.trim()?.takeIf { it.isNotBlank() }
            )
        )
    }

    suspend fun listProducts(sellerId: String): List<SellerProductSummary> {
        return apiClient.listSellerProducts(sellerId)
    }

    suspend fun getCurrencies(): CurrencySettingsResponse {
        return apiClient.getCurrencies()
    }

    suspend fun getProduct(sellerId: String, productId: String): SellerProductDetail {
        return apiClient.getSellerProduct(sellerId, productId)
    }

    /**
     * basePrice, bulkPrice and moq are kept only when they parse and are positive: "0" and "abc"
     * give null, and "12.5" gives 12.5. leadTimeDays, samplePriceUsd and dispatchSlaDays are only
     * parsed, so zero or negative numbers pass through. image is the first entry of images, and a
     * false sampleAvailable is sent as null.
     */
    suspend fun saveProduct(
        sellerId: String,
        draft: ProductDraft,
        existingProductId: String? = null
    ): SellerProductDetail {
        val payload = SellerProductPayload(
            name = draft.name.trim().takeIf { it.isNotBlank() },
            factoryId = draft.factoryId.trim().takeIf { it.isNotBlank() },
            description = draft.description.trim().takeIf { it.isNotBlank() },
            basePrice = draft.basePrice.toDoubleOrNull()?.takeIf { it > 0.0 },
            bulkPrice = draft.bulkPrice.toDoubleOrNull()?.takeIf { it > 0.0 },
            moq = draft.moq.toIntOrNull()?.takeIf { it > 0 },
            image = draft.images.firstOrNull(),
            images = draft.images.takeIf { it.isNotEmpty() },
            reelVideos = draft.reelVideos.takeIf { it.isNotEmpty() },
            leadTimeDays = draft.leadTimeDays.toIntOrNull(),
            incoterm = draft.incoterm.trim().takeIf { it.isNotBlank() },
            paymentTerms = draft.paymentTerms.trim().takeIf { it.isNotBlank() },
            sampleAvailable = draft.sampleAvailable.takeIf { it },
            samplePriceUsd = draft.samplePriceUsd.toDoubleOrNull(),
            customization = draft.customization.trim().takeIf { it.isNotBlank() },
            supplierSku = draft.supplierSku.trim().takeIf { it.isNotBlank() },
            packagingNotes = draft.packagingNotes.trim().takeIf { it.isNotBlank() },
            dispatchSlaDays = draft.dispatchSlaDays.toIntOrNull(),
            internalNotes = draft.internalNotes.trim().takeIf { it.isNotBlank() }
        )
        // The same payload serves both cases: a null existingProductId creates a product,
        // otherwise that product is updated.
        return if (existingProductId == null) {
            apiClient.createSellerProduct(sellerId, payload)
        } else {
            apiClient.updateSellerProduct(sellerId, existingProductId, payload)
        }
    }

    /**
     * The whole file is held in memory as bytes and handed to the API client in one call.
     */
    suspend fun uploadMedia(
        kind: String,
        filename: String,
        contentType: String,
        bytes: ByteArray
    ): SellerMediaUploadResponse {
        return apiClient.uploadMedia(kind, filename, contentType, bytes)
    }

    suspend fun listSellerFiles(sellerId: String): List<SellerFileAsset> {
        return apiClient.getSellerFiles(sellerId)
    }

    suspend fun listSellerFileFolders(sellerId: String): List<String> {
        return apiClient.getSellerFileFolders(sellerId)
    }

    /**
     * Returns the folder list that the API client gives back after creating the folder.
     */
    suspend fun createSellerFileFolder(sellerId: String, name: String): List<String> {
        return apiClient.createSellerFileFolder(sellerId, name)
    }

    suspend fun saveSellerFile(
        sellerId: String,
        name: String,
        url: String,
        kind: String,
        folder: String,
        contentType: String? = null
    ): SellerFileAsset {
        return apiClient.createSellerFile(
            sellerId = sellerId,
            name = name,
            url = url,
            kind = kind,
            folder = folder,
            contentType = contentType
        )
    }

    suspend fun moveSellerFile(sellerId: String, fileId: String, folder: String): SellerFileAsset {
        return apiClient.moveSellerFile(sellerId, fileId, folder)
    }

    /**
     * name and folder default to null and are forwarded as such.
     */
    suspend fun updateSellerFile(sellerId: String, fileId: String, name: String? = null, folder: String? = null): SellerFileAsset {
        return apiClient.updateSellerFile(sellerId, fileId, name, folder)
    }

    suspend fun deleteSellerFile(sellerId: String, fileId: String): String {
        return apiClient.deleteSellerFile(sellerId, fileId)
    }

    /**
     * All three update calls go through requireUpdateManager, so each throws on an instance
     * without an updater.
     */
    suspend fun checkForUpdate(): SellerUpdateCheck = requireUpdateManager().checkForUpdate()

    suspend fun downloadUpdate(manifest: SellerUpdateManifest): File = requireUpdateManager().downloadAndVerify(manifest)

    fun installUpdate(apkFile: File): InstallLaunchResult = requireUpdateManager().openInstaller(apkFile)

    /**
     * Throws IllegalStateException with a fixed message whenever updateManager is null, for
     * example on an instance built with the primary constructor's default.
     */
    private fun requireUpdateManager(): AppUpdateManager =
        updateManager ?: throw IllegalStateException("App updater is not available.")

    companion object {
        // Builds the repository with an AppUpdateManager and the default API client, both using
        // the same sessionStore. The manager receives the application context rather than the
        // context passed in.
        fun create(context: Context, sessionStore: SellerSessionStore): SellerRepository {
            val safeContext = context.applicationContext
            return SellerRepository(
                sessionStore = sessionStore,
                updateManager = AppUpdateManager(context = safeContext, sessionStore = sessionStore)
            )
        }
    }
}
