package com.brasatia.seller.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.brasatia.seller.ui.SellerDestinations
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.components.AppBarNavigationIcon

/** A signed-in seller starts over on the dashboard: nothing behind it leads back to the sign-in screens. */
private fun NavHostController.openDashboard() =
    navigate(SellerDestinations.DASHBOARD) { popUpTo(graph.id) { inclusive = true } }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AuthScaffold(title: String, onBack: (() -> Unit)?, content: @Composable ColumnScope.() -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, fontWeight = FontWeight.Bold) },
                navigationIcon = { AppBarNavigationIcon(onNavigateBack = onBack) }
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content
        )
    }
}

@Composable
private fun Field(value: String, onChange: (String) -> Unit, label: String, type: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        visualTransformation = if (type == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None
    )
}

@Composable
private fun SubmitButton(label: String, busy: Boolean, enabled: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = enabled && !busy, modifier = Modifier.fillMaxWidth()) {
        if (busy) CircularProgressIndicator(Modifier.padding(end = 8.dp).size(18.dp), strokeWidth = 2.dp)
        Text(label)
    }
}

@Composable
private fun ErrorText(message: String?) {
    if (message != null) Text(message, color = MaterialTheme.colorScheme.error)
}

@Composable
fun LoginEmailScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: LoginViewModel = viewModel(factory = factory)
    val loginState by viewModel.loginState.collectAsStateWithLifecycle()
    val sampleUsers by viewModel.sampleUsersState.collectAsStateWithLifecycle()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    LaunchedEffect(Unit) { viewModel.loadSampleUsers() }
    LaunchedEffect(loginState) {
        if (loginState is LoginState.Success) {
            viewModel.resetState()
            navController.openDashboard()
        }
    }

    AuthScaffold("Seller sign in", onBack = null) {
        Text("Sign in with your seller account", style = MaterialTheme.typography.bodyLarge)
        Field(email, { email = it }, "Email", KeyboardType.Email)
        Field(password, { password = it }, "Password", KeyboardType.Password)
        ErrorText((loginState as? LoginState.Error)?.message)
        SubmitButton("Sign in", loginState is LoginState.Loading, email.isNotBlank() && password.isNotBlank()) {
            viewModel.login(email.trim(), password)
        }
        TextButton(onClick = { navController.navigate(SellerDestinations.LOGIN_OTP) }) { Text("Sign in with phone code") }
        TextButton(onClick = { navController.navigate(SellerDestinations.REGISTER) }) { Text("Create a seller account") }
        Text("Sample users", fontWeight = FontWeight.SemiBold)
        when (val state = sampleUsers) {
            is SampleUsersState.Success -> state.users.forEach { user ->
                Card(
                    Modifier.fillMaxWidth().clickable { email = user.email; password = user.password },
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text(user.fullName, fontWeight = FontWeight.SemiBold)
                        Text(user.email, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            is SampleUsersState.Error -> ErrorText(state.message)
            else -> CircularProgressIndicator()
        }
    }
}

@Composable
fun RegisterScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: LoginViewModel = viewModel(factory = factory)
    val state by viewModel.registerState.collectAsStateWithLifecycle()
    var fullName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var factoryName by remember { mutableStateOf("") }
    var factoryLocation by remember { mutableStateOf("") }

    LaunchedEffect(state) {
        if (state is RegisterState.Success) {
            viewModel.resetState()
            navController.openDashboard()
        }
    }

    AuthScaffold("Create seller account", onBack = { navController.popBackStack() }) {
        Field(fullName, { fullName = it }, "Full name")
        Field(email, { email = it }, "Email", KeyboardType.Email)
        Field(phone, { phone = it }, "Phone", KeyboardType.Phone)
        Field(password, { password = it }, "Password", KeyboardType.Password)
        Field(factoryName, { factoryName = it }, "Factory name (optional)")
        Field(factoryLocation, { factoryLocation = it }, "Factory location (optional)")
        ErrorText((state as? RegisterState.Error)?.message)
        SubmitButton(
            "Register", state is RegisterState.Loading,
            listOf(fullName, email, phone, password).all { it.isNotBlank() }
        ) { viewModel.registerSellerAgent(fullName, email, phone, password, factoryName, factoryLocation) }
        TextButton(onClick = { navController.popBackStack() }) { Text("Already registered? Sign in") }
    }
}

@Composable
fun LoginOtpScreen(factory: SellerViewModelFactory, navController: NavHostController) {
    val viewModel: LoginViewModel = viewModel(factory = factory)
    val state by viewModel.otpState.collectAsStateWithLifecycle()
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var sent by remember { mutableStateOf<OtpState.Sent?>(null) }

    LaunchedEffect(state) {
        (state as? OtpState.Sent)?.let { sent = it }
        if (state is OtpState.Success) {
            viewModel.resetState()
            navController.openDashboard()
        }
    }

    AuthScaffold("Sign in with phone", onBack = { navController.popBackStack() }) {
        Field(phone, { phone = it }, "Phone", KeyboardType.Phone)
        SubmitButton(if (sent != null) "Send a new code" else "Send code", state is OtpState.Requesting, phone.isNotBlank()) {
            viewModel.requestOtp(phone.trim())
        }
        sent?.let { info ->
            Text(info.message, style = MaterialTheme.typography.bodyMedium)
            info.otpHint?.let { Text("Your code: $it", fontWeight = FontWeight.SemiBold) }
            Field(code, { code = it }, "Code", KeyboardType.Number)
            SubmitButton("Verify and sign in", state is OtpState.Verifying, code.isNotBlank()) {
                viewModel.verifyOtp(phone.trim(), code.trim())
            }
        }
        ErrorText((state as? OtpState.Error)?.message)
        TextButton(onClick = { navController.popBackStack() }) { Text("Sign in with email instead") }
    }
}
