/*
 * Sets up the application-wide coroutine scope and reads two startup flags, one from a boolean
 * resource and one from saved preferences, during onCreate. It also stores itself in a static
 * field so other code can reach it without a Context. Anything that calls getInstance or the flag
 * getters needs onCreate to have run first.
 */
package com.pelvevel.doghostsexist

import android.app.Application
import android.content.Context
import coroutines.DefaultDispatcherProvider
import coroutines.ScopeFactory
import scopes.ScopeProvider

class App : Application(), ScopeProvider {

    override val scope = ScopeFactory.createScope(DefaultDispatcherProvider.defaultDispatcher)

    private var googlePlayCapable = false
    private var necromancerMode = false

    override fun onCreate() {
        super.onCreate()

        googlePlayCapable = resources.getBoolean(R.bool.is_google_play_capable)

        // The instance is stored before the singletons below are touched, so any getInstance call
        // made while they are being created finds it already set.
        instance = this

        // Touch the singletons so they are created eagerly
        GhostSyncManager.INST.toString()
        GhostKeeper.INST.toString()
        MessageLog.INST.toString()

        val sharedPreferences = getSharedPreferences("DoGhostsExistPrefsFile", Context.MODE_PRIVATE)
        // The flag defaults to false when the key has never been written. It is read only once, so
        // a later change to the preference shows up only after the process restarts.
        necromancerMode = sharedPreferences.getBoolean("NecromancerMode", false)
    }

    fun isGooglePlayCapable(): Boolean {
        return googlePlayCapable
    }

    fun isNecromancerMode(): Boolean {
        return necromancerMode
    }

    companion object {
        private lateinit var instance: App

        /**
         * Calling this before onCreate throws UninitializedPropertyAccessException, because the
         * lateinit field is still unset.
         */
        fun getInstance(): App {
            return instance
        }
    }
}
