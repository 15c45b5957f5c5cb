/*
 * Renders the four-step product create and edit form and ties its state to ProductEditViewModel,
 * local draft storage and the media pickers. ProductFormFields holds one Compose state per field.
 * ProductForm creates it once and fills it either from the saved local draft (create) or from the
 * product the view model loads (edit, on DraftReady), then hands its states to the step bodies,
 * MediaStep and the bottom bar. For a new product, every step change and leaving the screen save
 * the draft. A Success state clears that draft and replaces the form with the products list.
 * Picked media upload in a coroutine while isUploading keeps the media buttons disabled.
 */
package com.brasatia.seller.ui.products

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.brasatia.seller.data.CurrencyDefinition
import com.brasatia.seller.data.DEFAULT_SELLER_FILE_FOLDER
import com.brasatia.seller.data.ProductDraft
import com.brasatia.seller.data.ProductDraftStore
import com.brasatia.seller.data.SellerFileAsset
import com.brasatia.seller.data.SellerFilesStore
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.AppBarNavigationIcon
import kotlinx.coroutines.launch

/** The form's fields; prices are typed in inputCurrency, which starts as US dollars. */
internal class ProductFormFields {
    /**
     * Each field is its own state, so editing one recomposes only the readers of that value; the
     * states are passed individually to productDraftOf and the step helpers.
     */
    val name = mutableStateOf(""); val description = mutableStateOf(""); val factoryId = mutableStateOf("")
    val basePrice = mutableStateOf(""); val bulkPrice = mutableStateOf(""); val moq = mutableStateOf("")
    val inputCurrency = mutableStateOf("USD"); val images = mutableStateOf(emptyList<String>())
    val reelVideosText = mutableStateOf(""); val leadTimeDays = mutableStateOf(""); val incoterm = mutableStateOf("")
    val paymentTerms = mutableStateOf(""); val sampleAvailable = mutableStateOf(false); val samplePriceUsd = mutableStateOf("")
    val customization = mutableStateOf(""); val supplierSku = mutableStateOf(""); val packagingNotes = mutableStateOf("")
    val dispatchSlaDays = mutableStateOf(""); val internalNotes = mutableStateOf("")

    /**
     * Copies every draft value into the states. Reel videos are joined back into the one-per-line
     * text that parseReelVideos reads.
     */
    fun fill(draft: ProductDraft) {
        name.value = draft.name; description.value = draft.description; factoryId.value = draft.factoryId
        basePrice.value = draft.basePrice; bulkPrice.value = draft.bulkPrice; moq.value = draft.moq
        // Draft prices are US dollar text, because productDraftOf converts them, so the input
        // currency must go back to USD or those amounts would be read as another currency.
        inputCurrency.value = "USD"; images.value = draft.images; reelVideosText.value = draft.reelVideos.joinToString("\n")
        leadTimeDays.value = draft.leadTimeDays; incoterm.value = draft.incoterm; paymentTerms.value = draft.paymentTerms
        sampleAvailable.value = draft.sampleAvailable; samplePriceUsd.value = draft.samplePriceUsd
        customization.value = draft.customization; supplierSku.value = draft.supplierSku
        packagingNotes.value = draft.packagingNotes; dispatchSlaDays.value = draft.dispatchSlaDays; internalNotes.value = draft.internalNotes
    }

    /**
     * The current currency list is taken as an argument, so the US dollar conversion uses whatever
     * rates have loaded by the time of the call.
     */
    fun draft(currencies: MutableState<List<CurrencyDefinition>>) = productDraftOf(
        name, description, factoryId, basePrice, inputCurrency, currencies, bulkPrice, moq, images, reelVideosText,
        leadTimeDays, incoterm, paymentTerms, sampleAvailable, samplePriceUsd, customization, supplierSku,
        packagingNotes, dispatchSlaDays, internalNotes
    )
}

/**
 * The step index used throughout the form is an index into this list: 0 Basics, 1 Pricing, 2
 * Media, 3 Terms.
 */
private val stepTitles = listOf("Basics", "Pricing", "Media", "Terms")

/**
 * The default onChange only writes the state; callers whose field can show an error pass their own
 * handler, which also drops that field's error.
 */
@Composable
private fun FormField(
    label: String,
    state: MutableState<String>,
    error: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    minLines: Int = 1,
    onChange: (String) -> Unit = { state.value = it },
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = onChange,
        label = { Text(label) },
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        minLines = minLines,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun ChipRow(content: @Composable () -> Unit) {
    // Chips scroll sideways instead of wrapping, so long store, currency or file lists stay on one
    // row.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

/** The stepped create / edit form; a blank productId creates a product. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProductForm(factory: SellerViewModelFactory, navController: NavHostController, productId: String) {
    val viewModel: ProductEditViewModel = viewModel(factory = factory)
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val stores by viewModel.stores.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isNew = productId.isBlank()
    // The create form keeps an unfinished product per store between visits.
    val draftStore = remember { ProductDraftStore(context) }
    // The key is read once when the form is first composed; a later change of active seller does
    // not move the draft to a different key.
    val draftKey = remember { viewModel.activeSellerId().orEmpty() }
    // For a new product the fields start from the stored draft; for an edit they stay blank until
    // DraftReady fills them.
    val f = remember { ProductFormFields().apply { if (isNew) fill(draftStore.load(draftKey)) } }
    // A new form is ready at once. An edit form waits for the loaded product, and after the first
    // fill this flag blocks later DraftReady states from overwriting the user's edits.
    val loaded = remember { mutableStateOf(isNew) }
    val currentStep = remember { mutableIntStateOf(0) }
    val fieldErrors = remember { mutableStateOf(emptyMap<String, String>()) }
    val formMessage = remember { mutableStateOf("") }
    // This single-currency list is a placeholder shown until loadCurrencies returns, so the
    // pricing step can render before the real list and rates arrive.
    val currencies = remember { mutableStateOf(listOf(CurrencyDefinition("USD", "US Dollar", "$"))) }
    val filesStore = remember { SellerFilesStore(context) }
    // The locally stored files and folders show immediately; the launch effect below replaces them
    // with the view model's lists when those load.
    val sellerFiles = remember { mutableStateOf(filesStore.load()) }
    val fileFolders = remember { mutableStateOf(filesStore.loadFolders()) }
    val activeFolder = remember { mutableStateOf(DEFAULT_SELLER_FILE_FOLDER) }
    val mediaError = remember { mutableStateOf("") }
    val isUploading = remember { mutableStateOf(false) }
    val baseUrl = remember { viewModel.loadBaseUrl() }
    val goBack: () -> Unit = remember { { navController.popBackStack() } }

    // Keyed on Unit, this runs when the form enters composition. An edit starts loading the
    // product before the currency and file lists are fetched.
    LaunchedEffect(Unit) {
        if (!isNew) viewModel.loadProduct(productId)
        currencies.value = viewModel.loadCurrencies()
        // If fetching fails, the locally loaded list is kept instead of being emptied.
        sellerFiles.value = runCatching { viewModel.loadSellerFiles() }.getOrDefault(sellerFiles.value)
        fileFolders.value = runCatching { viewModel.loadSellerFileFolders() }.getOrDefault(fileFolders.value)
    }
    val state = uiState.value
    // Re-runs on each new edit state: DraftReady fills the fields once, and Success ends the form.
    LaunchedEffect(state) {
        if (state is ProductEditState.DraftReady && !loaded.value) {
            f.fill(state.draft)
            loaded.value = true
        } else if (state is ProductEditState.Success) {
            // The saved draft of a new product is removed only after it was saved successfully, so
            // a failed save still leaves it for the next visit.
            if (isNew) draftStore.clear(draftKey)
            // Products replaces the form (and the list it was opened from), so Back goes where the form was opened from.
            val fromList = navController.previousBackStackEntry?.destination?.route == "products"
            // From the list, the stack is products, form and becomes products again. From
            // elsewhere, for example a dashboard, it becomes dashboard, products, because the pop
            // stops at and removes the form's own route.
            val popTo = if (fromList) "products" else navController.currentBackStackEntry!!.destination.route!!
            navController.navigate("products") { popUpTo(popTo) { inclusive = true } }
        }
    }
    if (isNew) {
        // This reads the view model's latest state, not the composed snapshot, so the dispose call
        // after Success does not write back the draft that was just cleared.
        val saveDraft = { if (viewModel.uiState.value !is ProductEditState.Success) draftStore.save(draftKey, f.draft(currencies)) }
        // Runs on first composition and on every step change, so moving between steps checkpoints
        // the draft.
        LaunchedEffect(currentStep.intValue) { saveDraft() }
        // Also saves when the form leaves composition, for example on Back, so edits made since
        // the last step change are kept.
        DisposableEffect(Unit) { onDispose { saveDraft() } }
    }

    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // The busy flag is set before the coroutine starts, so the media buttons disable at once,
        // and any earlier upload error is cleared.
        isUploading.value = true
        mediaError.value = ""
        scope.launch {
            // A single pick and a multi-pick take different upload helpers. The folder chosen at
            // pick time is passed, so a later folder change does not affect this upload.
            if (uris.size == 1) {
                singleImagePickerUpload(uris[0], activeFolder.value, filesStore, context, viewModel, f.images, sellerFiles, fileFolders, mediaError, isUploading)
            } else {
                ProductImagePickerUpload(uris, f.images, activeFolder.value, filesStore, context, viewModel, sellerFiles, fileFolders, mediaError, isUploading).upload()
            }
        }
    }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        isUploading.value = true
        mediaError.value = ""
        scope.launch { pickProductVideo(uri, activeFolder.value, filesStore, context, viewModel, f.reelVideosText, sellerFiles, fileFolders, mediaError, isUploading) }
    }
    // Loading from the view model and a running media upload both count as busy; MediaStep and the
    // bottom bar use this to disable their actions.
    val isBusy = state is ProductEditState.Loading || isUploading.value

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isNew) "New product" else "Edit product", fontWeight = FontWeight.Bold) },
                navigationIcon = { AppBarNavigationIcon(onNavigateBack = goBack) }
            )
        },
        bottomBar = {
            if (loaded.value) BottomAppBar {
                BottomBarContent(
                    goBack, isBusy, currentStep, stepTitles.size, f.name, f.description, f.factoryId, f.basePrice,
                    f.inputCurrency, currencies, f.bulkPrice, f.moq, f.images, f.reelVideosText, f.leadTimeDays,
                    f.incoterm, f.paymentTerms, f.sampleAvailable, f.samplePriceUsd, f.customization, f.supplierSku,
                    f.packagingNotes, f.dispatchSlaDays, f.internalNotes, fieldErrors, formMessage, viewModel, productId, uiState
                )
            }
        }
    ) { padding ->
        if (!loaded.value) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                // This screen is only reachable by an edit form that has not loaded yet, since a
                // new form starts loaded, so Retry reloads the same product id.
                if (state is ProductEditState.Error) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(state.message, color = MaterialTheme.colorScheme.error)
                        Button(onClick = { viewModel.loadProduct(productId) }) { Text("Retry") }
                    }
                } else {
                    CircularProgressIndicator()
                }
            }
            // Leaves the content lambda so no step is drawn before the fields are filled.
            return@Scaffold
        }
        val step = currentStep.intValue
        val errors = fieldErrors.value
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Step is zero-based, so step 1 reads as "Step 2 of 4 · Pricing".
            Text("Step ${step + 1} of ${stepTitles.size} · ${stepTitles[step]}", style = MaterialTheme.typography.titleMedium)
            // Progress is (step + 1) / 4: 0.25 on the first step and 1.0 on Terms. It is
            // remembered per step, so a new provider is made only when the step changes.
            LinearProgressIndicator(progress = remember(step) { ProgressProvider((step + 1f) / stepTitles.size) }, modifier = Modifier.fillMaxWidth())
            if (formMessage.value.isNotBlank()) Text(formMessage.value, color = MaterialTheme.colorScheme.error)
            // A save error shows above the fields while the entered values stay on screen.
            if (state is ProductEditState.Error) Text(state.message, color = MaterialTheme.colorScheme.error)
            // The else branch covers step 3 and any higher index.
            when (step) {
                0 -> {
                    // Typing drops only this field's error, so the others stay highlighted until
                    // the next validation.
                    FormField("Product name", f.name, errors["name"]) { f.name.value = it; fieldErrors.value -= "name" }
                    FormField("Description", f.description, errors["description"], minLines = 3) { f.description.value = it; fieldErrors.value -= "description" }
                    // The factory chips appear only when stores have loaded. A label falls back
                    // from the verified name to the company name to the id when each is blank.
                    if (stores.isNotEmpty()) {
                        Text("Factory", fontWeight = FontWeight.SemiBold)
                        // Remembered so every recomposition hands the chips the same instance
                        // bound to the factory id state.
                        val selectFactory = remember { SelectFactoryId(f.factoryId) }
                        ChipRow {
                            stores.forEach { store ->
                                FilterChip(
                                    selected = f.factoryId.value == store.id,
                                    onClick = { selectFactory(store.id) },
                                    label = { Text(store.verifiedName.ifBlank { store.companyName }.ifBlank { store.id }) }
                                )
                            }
                        }
                    }
                }
                1 -> {
                    // The converter gets the price states, the input currency and the currency
                    // list together, so switching currency can rewrite the typed amounts and the
                    // selected code as one change.
                    val changeCurrency = remember { ChangeCurrency(f.basePrice, f.inputCurrency, currencies, f.bulkPrice, f.samplePriceUsd) }
                    Text("Prices in ${f.inputCurrency.value}", fontWeight = FontWeight.SemiBold)
                    ChipRow {
                        // The chips come from the currency list, which holds only US dollars until
                        // the real list has loaded.
                        currencies.value.forEach { currency ->
                            FilterChip(selected = f.inputCurrency.value == currency.code, onClick = { changeCurrency(currency.code) }, label = { Text(currency.code) })
                        }
                    }
                    FormField("Base price", f.basePrice, errors["basePrice"], KeyboardType.Decimal, onChange = remember { SetBasePrice(f.basePrice, fieldErrors) })
                    FormField("Bulk price", f.bulkPrice, errors["bulkPrice"], KeyboardType.Decimal, onChange = remember { SetBulkPrice(f.bulkPrice, fieldErrors) })
                    FormField("MOQ", f.moq, errors["moq"], KeyboardType.Number, onChange = remember { SetMoq(f.moq, fieldErrors) })
                }
                2 -> MediaStep(f, baseUrl, isBusy, sellerFiles.value, fileFolders.value, activeFolder, mediaError.value,
                    onPickImages = { imagePicker.launch("image/*") }, onPickVideo = remember(videoPicker) { OpenVideoPicker(videoPicker) })
                else -> {
                    // The Terms fields get no error text because productStepFields defines no
                    // checks for step 3.
                    FormField("Lead time (days)", f.leadTimeDays, keyboardType = KeyboardType.Number, onChange = remember { SetLeadTimeDays(f.leadTimeDays) })
                    FormField("Incoterm", f.incoterm, onChange = remember { SetIncoterm(f.incoterm) })
                    FormField("Payment terms", f.paymentTerms)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Switch(checked = f.sampleAvailable.value, onCheckedChange = { f.sampleAvailable.value = it })
                        Text("Samples available")
                    }
                    // The label shows the input currency because productDraftOf converts this
                    // field to US dollars. When the switch is off, the field keeps its text but
                    // the draft sends an empty sample price.
                    if (f.sampleAvailable.value) FormField("Sample price (${f.inputCurrency.value})", f.samplePriceUsd, keyboardType = KeyboardType.Decimal)
                    FormField("Customization", f.customization)
                    FormField("Supplier SKU", f.supplierSku)
                    FormField("Packaging notes", f.packagingNotes)
                    FormField("Dispatch SLA (days)", f.dispatchSlaDays, keyboardType = KeyboardType.Number)
                    FormField("Internal notes", f.internalNotes, minLines = 2)
                }
            }
        }
    }
}

/**
 * Lays out the media step. It lists the current images with move and remove controls, takes reel
 * video urls as text, and lets the user choose the upload folder or reuse existing seller files.
 */
@Composable
private fun MediaStep(
    f: ProductFormFields,
    baseUrl: String,
    isBusy: Boolean,
    sellerFiles: List<SellerFileAsset>,
    folders: List<String>,
    activeFolder: MutableState<String>,
    mediaError: String,
    onPickImages: () -> Unit,
    onPickVideo: () -> Unit,
) {
    // The helpers are remembered once against the image and video states, so each click updates
    // those states rather than a copied list.
    val addImage = remember { AddUploadedImage(f.images) }
    val removeImage = remember { RemoveUploadedImage(f.images) }
    val moveImage = remember { MoveUploadedImageAction(f.images) }
    val addVideo = remember { AddReelVideo(f.reelVideosText) }
    val images = f.images.value
    Text("Images ${images.size}/8", fontWeight = FontWeight.SemiBold)
    // Adding is disabled while anything is busy or once eight images are attached.
    OutlinedButton(onClick = onPickImages, enabled = !isBusy && images.size < 8) { Text("Add images") }
    ChipRow {
        images.forEachIndexed { index, image ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                ProductThumbnail(image, baseUrl, productStyle(""), 72.dp, "Product image ${index + 1}")
                Row {
                    // Only images after the first can move left, to the neighbouring index.
                    if (index > 0) IconButton(onClick = { moveImage(index, index - 1) }) { Icon(Icons.Default.ArrowBack, "Move image ${index + 1} left") }
                    IconButton(onClick = { removeImage(image) }) { Icon(Icons.Default.Close, "Remove image ${index + 1}") }
                }
            }
        }
    }
    // Counts parsed urls, so blank and repeated lines do not count: "a\n\na" counts as 1 of 5.
    Text("Reel videos ${parseReelVideos(f.reelVideosText).size}/5", fontWeight = FontWeight.SemiBold)
    OutlinedButton(onClick = onPickVideo, enabled = !isBusy) { Text("Add video") }
    FormField("Reel video URLs (one per line)", f.reelVideosText, minLines = 2)
    if (isBusy) LinearProgressIndicator(Modifier.fillMaxWidth())
    if (mediaError.isNotBlank()) Text(mediaError, color = MaterialTheme.colorScheme.error)
    Text("Save uploads in", fontWeight = FontWeight.SemiBold)
    ChipRow {
        // The folder chosen here is read by the pickers when a pick completes.
        folders.forEach { folder -> FilterChip(selected = activeFolder.value == folder, onClick = { activeFolder.value = folder }, label = { Text(folder) }) }
    }
    // Only image and video files can be reused. Tapping a video appends its url to the reel text,
    // and any other file is added as an image.
    val media = sellerFiles.filter { it.kind == "image" || it.kind == "video" }
    if (media.isNotEmpty()) {
        Text("From your files", fontWeight = FontWeight.SemiBold)
        ChipRow {
            media.forEach { file ->
                AssistChip(onClick = { if (file.kind == "video") addVideo(file.url) else addImage(file.url) }, label = { Text(file.name) })
            }
        }
    }
}
