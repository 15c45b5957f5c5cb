/*
 * Builds a SellerSessionStore and the SellerRepository that uses it when the process starts.
 */
package com.brasatia.seller

import android.app.Application
import com.brasatia.seller.data.SellerRepository
import com.brasatia.seller.data.SellerSessionStore

class SellerApplication : Application() {
    /**
     * Set in onCreate, so reading it before then throws.
     */
    lateinit var repository: SellerRepository

    override fun onCreate() {
        super.onCreate()
        val sessionStore = SellerSessionStore(this)
        repository = SellerRepository.create(this, sessionStore)
    }
}
