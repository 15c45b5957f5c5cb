/*
 * Drives a seller profile screen and an in-app update flow, exposing each through its own
 * StateFlow. Profile actions read the current session from the repository, set the profile state
 * to Loading, then run repository calls in viewModelScope and publish Success with the profile and
 * managed stores, or Error with the exception message. The update flow moves on its own, from
 * Checking to Available or UpToDate, then from Downloading to ReadyToInstall, or back to Available
 * when the install needs permission. Loading starts on construction, so without a session at that
 * moment the screen begins in Error.
 */
package com.brasatia.seller.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.InstallLaunchResult
import com.brasatia.seller.data.SellerAgentProfileResponse
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.data.SellerStoreDraft
import com.brasatia.seller.data.SellerUpdateManifest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val repository: SellerRepository
) : ViewModel() {

    /**
     * Starts at Loading so the screen shows progress until the first load from init completes.
     */
    private val _uiState = MutableStateFlow<ProfileState>(ProfileState.Loading)
    val uiState: StateFlow<ProfileState> = _uiState

    /**
     * Kept apart from the profile state, so checking or installing an update never replaces what
     * the profile screen shows.
     */
    private val _updateState = MutableStateFlow<AppUpdateState>(AppUpdateState.Idle)
    val updateState: StateFlow<AppUpdateState> = _updateState

    init {
        loadProfile()
    }

    fun loadProfile() {
        // With no session nothing is fetched and the state goes straight to Error; saveProfile and
        // addFactory instead return silently and keep the current state.
        val session = repository.currentSession() ?: run {
            _uiState.value = ProfileState.Error("No active seller session.")
            return
        }
        _uiState.value = ProfileState.Loading
        viewModelScope.launch {
            try {
                val profile = repository.getAgentProfile(session.userId)
                // Runs only after the profile call succeeds; a failure in either call goes to the
                // catch, so Success is published only when both results are present.
                val managedFactories = repository.getStores(session.userId)
                _uiState.value = ProfileState.Success(
                    profile = profile,
                    factories = managedFactories
                )
            } catch (e: Exception) {
                _uiState.value = ProfileState.Error(e.message ?: "Failed to load profile")
            }
        }
    }

    fun saveProfile(form: SellerAgentProfileResponse) {
        val session = repository.currentSession() ?: return
        _uiState.value = ProfileState.Loading
        viewModelScope.launch {
            try {
                // The profile shown is the one the update call returns, not the submitted form,
                // and stores are read again so Success carries both.
                val updatedProfile = repository.updateAgentProfile(session.userId, form)
                val managedFactories = repository.getStores(session.userId)
                _uiState.value = ProfileState.Success(
                    profile = updatedProfile,
                    factories = managedFactories
                )
            } catch (e: Exception) {
                _uiState.value = ProfileState.Error(e.message ?: "Failed to save profile")
            }
        }
    }

    fun addFactory(name: String, location: String) {
        val session = repository.currentSession() ?: return
        if (uiState.value !is ProfileState.Success) return
        val profile = (uiState.value as ProfileState.Success).profile
        _uiState.value = ProfileState.Loading
        viewModelScope.launch {
            try {
                repository.createStore(
                    userId = session.userId,
                    draft = SellerStoreDraft(
                        verifiedName = name,
                        location = location
                    )
                )
                // After the store is created, both profile and store list are read again so the
                // published state matches the repository.
                val updatedProfile = repository.getAgentProfile(session.userId)
                val managedFactories = repository.getStores(session.userId)
                _uiState.value = ProfileState.Success(profile, managedFactories)
                _uiState.value = ProfileState.Success(
                    profile = updatedProfile,
                    factories = managedFactories
                )
            } catch (e: Exception) {
                _uiState.value = ProfileState.Error(e.message ?: "Failed to add managed factory")
            }
        }
    }

    /**
     * The session is cleared before the callback runs, so code in onSuccess already sees no
     * session; neither state flow is changed.
     */
    fun logout(onSuccess: () -> Unit) {
        repository.clearSession()
        onSuccess()
    }

    fun checkForUpdate() {
        _updateState.value = AppUpdateState.Checking
        viewModelScope.launch {
            try {
                val check = repository.checkForUpdate()
                // The manifest is kept only when an update is available; UpToDate carries nothing.
                _updateState.value = if (check.updateAvailable) {
                    AppUpdateState.Available(check.manifest)
                } else {
                    AppUpdateState.UpToDate
                }
            } catch (e: Exception) {
                _updateState.value = AppUpdateState.Error(
                    e.message ?: "Unable to check for updates"
                )
            }
        }
    }

    fun installUpdate(manifest: SellerUpdateManifest) {
        // The manifest travels with each state so the later Available or ReadyToInstall states can
        // be built from it.
        _updateState.value = AppUpdateState.Downloading(manifest)
        viewModelScope.launch {
            try {
                val apkFile = repository.downloadUpdate(manifest)
                when (repository.installUpdate(apkFile)) {
                    InstallLaunchResult.Launched -> {
                        _updateState.value = AppUpdateState.ReadyToInstall(manifest, apkFile)
                    }
                    // Goes back to Available with a message so the user can call installUpdate
                    // again after granting permission; the file is not kept, so a retry downloads
                    // it again.
                    InstallLaunchResult.NeedsUnknownSourcesPermission -> {
                        _updateState.value = AppUpdateState.Available(
                            manifest = manifest,
                            message = "Allow installs from Infiniti Seller, then tap Install update again."
                        )
                    }
                    else -> Unit
                }
            } catch (e: Exception) {
                // Failures in both the download and the install launch end here.
                _updateState.value = AppUpdateState.Error(
                    e.message ?: "Unable to install update"
                )
            }
        }
    }
}
