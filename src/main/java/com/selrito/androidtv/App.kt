/*
 * Stores the running Application in a static field from onCreate. Calling getInstance before that
 * throws, because the lateinit field is still unset.
 */
package com.selrito.androidtv

import android.app.Application

/** The application; getInstance() gives it to code without a context. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }
}
