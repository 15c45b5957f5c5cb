package com.brasatia.seller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.stubs.SellerBackendStub
import com.brasatia.seller.ui.SellerViewModelFactory
import com.brasatia.seller.ui.sellerNavGraph
import kotlinx.coroutines.runBlocking

/** Test harness: the backend stand-in from stubs/ and the app's own repository pointed at it. */
object TestBackend {
    const val PRIMARY_EMAIL = "seller.primary@demo-shop.example"
    const val PASSWORD = "seller12345"

    private var running: SellerBackendStub? = null
    val stub: SellerBackendStub get() = running!!

    /**
     * Starts a fresh stand-in (fresh seed data), points SellerApplication's repository at it through
     * the base-URL setting and, unless [email] is null, signs that sample seller in.
     */
    fun appRepository(email: String? = PRIMARY_EMAIL): SellerRepository {
        running?.stop()
        running = SellerBackendStub().also { it.start() }
        val repository = ApplicationProvider.getApplicationContext<SellerApplication>().repository
        repository.clearSession()
        repository.saveBaseUrl(stub.baseUrl)
        if (email != null) runBlocking { repository.loginEmail(email, PASSWORD) }
        return repository
    }
}

/** The program's own graph (sellerNavGraph with one SellerViewModelFactory) opened at [start]. */
@Composable
fun TestSellerNavHost(
    repository: SellerRepository,
    start: String,
    onNavController: (NavHostController) -> Unit = {}
) {
    val navController = rememberNavController()
    onNavController(navController)
    val factory = remember(repository) { SellerViewModelFactory(repository) }
    NavHost(navController = navController, startDestination = start) {
        sellerNavGraph(factory, navController, repository)
    }
}
