package com.brasatia.seller.ui.auth

/**
 * Requesting and Verifying both end in Error on failure, so one Error state covers both steps.
 */
sealed class OtpState {
    object Idle : OtpState()
    object Requesting : OtpState()
    /** The backend's confirmation; otpHint is the code itself where the backend hands it out. */
    data class Sent(val message: String, val otpHint: String? = null) : OtpState()
    object Verifying : OtpState()
    object Success : OtpState()
    data class Error(val message: String) : OtpState()
}
