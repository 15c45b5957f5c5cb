/*
 * Runs the seller sign-in screens: email login, phone OTP request and check, seller-agent signup
 * and a list of sample users. Each action first sets its own state flow to a busy value on the
 * calling thread. It then starts a coroutine in viewModelScope that calls the repository and
 * publishes either a result or an Error. The Error holds the exception message, or a default text
 * if the message is null. OTP request and verification share one flow, so each step replaces the
 * previous one's state.
 */
package com.brasatia.seller.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasatia.seller.data.AuthSampleUser
import com.brasatia.seller.data.AuthSampleUsersResponse
import com.brasatia.seller.data.SellerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel(private val repository: SellerRepository) : ViewModel() {

    private val _loginState = MutableStateFlow<LoginState>(LoginState.Idle)
    val loginState: StateFlow<LoginState> = _loginState

    private val _otpState = MutableStateFlow<OtpState>(OtpState.Idle)
    val otpState: StateFlow<OtpState> = _otpState

    private val _registerState = MutableStateFlow<RegisterState>(RegisterState.Idle)
    val registerState: StateFlow<RegisterState> = _registerState

    private val _sampleUsersState = MutableStateFlow<SampleUsersState>(SampleUsersState.Idle)
    val sampleUsersState: StateFlow<SampleUsersState> = _sampleUsersState

    fun login(email: String, pass: String) {
        // Setting the busy state before the launch lets observers see it at once, before the
        // repository call suspends. Each call starts a new coroutine, and whichever finishes last
        // sets the final state.
        _loginState.value = LoginState.Loading
        viewModelScope.launch {
            try {
                repository.loginEmail(email, pass)
                _loginState.value = LoginState.Success
            } catch (e: Exception) {
                // An exception with a null message still produces a readable error through this
                // default.
                _loginState.value = LoginState.Error(e.message ?: "Login failed")
            }
        }
    }

    fun requestOtp(phone: String) {
        _otpState.value = OtpState.Requesting
        viewModelScope.launch {
            try {
                // Every repository auth call in this class passes the role "SELLER".
                val response = repository.requestPhoneOtp(phone, "SELLER")
                // otpHint may be null, so the UI must cope with a Sent state that has no hint.
                _otpState.value = OtpState.Sent(response.message, response.otpHint)
            } catch (e: Exception) {
                _otpState.value = OtpState.Error(e.message ?: "Failed to request OTP")
            }
        }
    }

    fun registerSellerAgent(
        fullName: String, 
        email: String, 
        phone: String, 
        password: String, 
        factoryName: String, 
        factoryLocation: String
    ) {
        _registerState.value = RegisterState.Loading
        viewModelScope.launch {
            try {
                val session = repository.signupSellerAgent(fullName, email, phone, password, factoryName, factoryLocation)
                // Only the sellerId from the returned session is kept; the rest of the session is
                // not held here.
                _registerState.value = RegisterState.Success(session.sellerId)
            } catch (e: Exception) {
                _registerState.value = RegisterState.Error(e.message ?: "Registration failed")
            }
        }
    }

    fun loadSampleUsers() {
        _sampleUsersState.value = SampleUsersState.Loading
        viewModelScope.launch {
            try {
                val response = repository.loadSampleUsers("SELLER")
                // An empty list from the backend is also replaced by the seeded list. For example,
                // a response with 0 users becomes the 3 built-in users.
                val users = response.users.ifEmpty { seededSampleUsers().users }
                _sampleUsersState.value = SampleUsersState.Success(users)
            } catch (e: Exception) {
                // Fall back to the built-in sample users when the backend can't be reached
                _sampleUsersState.value = SampleUsersState.Success(seededSampleUsers().users)
            }
        }
    }

    fun verifyOtp(phone: String, code: String) {
        // Verifying overwrites Sent, so a hint shown from Sent is gone from this flow once
        // verification starts.
        _otpState.value = OtpState.Verifying
        viewModelScope.launch {
            try {
                repository.verifyPhoneOtp(phone, code, "SELLER")
                _otpState.value = OtpState.Success
            } catch (e: Exception) {
                _otpState.value = OtpState.Error(e.message ?: "Failed to verify OTP")
            }
        }
    }

    /**
     * The sample-users flow is left as is, so a list already loaded survives a reset.
     */
    fun resetState() {
        _loginState.value = LoginState.Idle
        _otpState.value = OtpState.Idle
        _registerState.value = RegisterState.Idle
    }

    /**
     * Builds a new list of three users on each call. All of them have role SELLER, and each one's
     * list holds only its own seller id.
     */
    private fun seededSampleUsers(): AuthSampleUsersResponse = AuthSampleUsersResponse(
        listOf(
            AuthSampleUser(
                "user_seller_1",
                "seller.primary@demo-shop.example",
                "+8613000000001",
                "Dana Reed",
                "seller12345",
                "SELLER",
                "seller_1",
                listOf("seller_1")
            ),
            AuthSampleUser(
                "user_seller_2",
                "seller.delta@demo-shop.example",
                "+8613000000002",
                "Sam Hollis",
                "seller12345",
                "SELLER",
                "seller_2",
                listOf("seller_2")
            ),
            AuthSampleUser(
                "user_seller_3",
                "seller.apex@demo-shop.example",
                "+8613000000003",
                "Kim Archer",
                "seller12345",
                "SELLER",
                "seller_3",
                listOf("seller_3")
            )
        )
    )

}
