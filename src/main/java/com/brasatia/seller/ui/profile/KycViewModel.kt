/*
 * Holds the KYC screen state in two flows: one for loading and submitting, one for license and
 * video upload progress. On creation it fetches the KYC record and puts a non-null marker in each
 * slot whose file is already on the server. Each upload fills its slot with the returned URL.
 * Submission runs only once both slots are filled, and without a session loading and submitting
 * return without changing either flow.
 */
package com.brasatia.seller.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class KycViewModel(private val repository: SellerRepository) : ViewModel() {

    /**
     * Starts as Loading, and stays there if loadKyc finds no session.
     */
    private val _uiState = MutableStateFlow<KycState>(KycState.Loading)
    val uiState: StateFlow<KycState> = _uiState.asStateFlow()

    private val _uploadState = MutableStateFlow(KycUploadState())
    val uploadState: StateFlow<KycUploadState> = _uploadState.asStateFlow()

    init { loadKyc() }

    fun loadKyc() {
        val session = repository.currentSession() ?: return
        _uiState.value = KycState.Loading
        viewModelScope.launch {
            try {
                val kyc = repository.getKyc(session.sellerId!!)
                _uiState.value = KycState.Success(kyc)
                // A file not on the server writes null, clearing any URL already uploaded in this
                // session; the "uploaded" marker only has to be non-null for submitKyc's check.
                _uploadState.value = _uploadState.value.copy(
                    licenseUrl = if (kyc.files.license) "uploaded" else null,
                    videoUrl = if (kyc.files.video) "uploaded" else null
                )
            } catch (e: Exception) {
                _uiState.value = KycState.Error(e.message ?: "Failed to load KYC status")
            }
        }
    }

    fun uploadLicense(bytes: ByteArray, filename: String, contentType: String) {
        // Clears the old error first; license and video use separate busy flags, so both uploads
        // can be in flight at once.
        _uploadState.value = _uploadState.value.copy(isUploadingLicense = true, uploadError = null)
        viewModelScope.launch {
            try {
                val result = repository.uploadMedia("kyc-license", filename, contentType, bytes)
                // Copies from the value at completion rather than a snapshot taken at launch, so a
                // concurrent video upload's changes are kept.
                _uploadState.value = _uploadState.value.copy(licenseUrl = result.url, isUploadingLicense = false)
            } catch (e: Exception) {
                _uploadState.value = _uploadState.value.copy(
                    isUploadingLicense = false,
                    uploadError = "License upload failed: ${e.message}"
                )
            }
        }
    }

    fun uploadVideo(bytes: ByteArray, filename: String, contentType: String) {
        _uploadState.value = _uploadState.value.copy(isUploadingVideo = true, uploadError = null)
        viewModelScope.launch {
            try {
                val result = repository.uploadMedia("kyc-video", filename, contentType, bytes)
                _uploadState.value = _uploadState.value.copy(videoUrl = result.url, isUploadingVideo = false)
            } catch (e: Exception) {
                _uploadState.value = _uploadState.value.copy(
                    isUploadingVideo = false,
                    uploadError = "Video upload failed: ${e.message}"
                )
            }
        }
    }

    fun submitKyc() {
        val session = repository.currentSession() ?: return
        val upload = _uploadState.value
        val hasLicense = upload.licenseUrl != null
        val hasVideo = upload.videoUrl != null
        // A missing file returns silently; no error state is set.
        if (!hasLicense || !hasVideo) return

        _uiState.value = KycState.Loading
        viewModelScope.launch {
            try {
                val result = repository.submitKyc(session.sellerId!!, hasLicense, hasVideo)
                _uiState.value = KycState.Success(result)
                _uploadState.value = _uploadState.value.copy(submitSuccess = true)
            } catch (e: Exception) {
                // uploadState is left as is, so the filled slots survive and submitKyc can be
                // called again.
                _uiState.value = KycState.Error(e.message ?: "Failed to submit KYC")
            }
        }
    }

    fun clearUploadError() {
        _uploadState.value = _uploadState.value.copy(uploadError = null)
    }
}
