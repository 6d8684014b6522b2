/*
 * Reads start-up settings from local storage: the stored exit intercept and a read flag in the
 * "config" preferences, which is false until set.
 */
package config

import android.content.Context
import com.selrito.androidtv.mvp.data.ExitIntercept
import store.InterceptStore

/** Settings the server gave at start-up, and the user's read state. */
class ConfigManager private constructor(private val context: Context) {

    /** The exit intercept that WelcomeActivity kept. */
    fun getExitIntercept(): ExitIntercept? = InterceptStore.getInstance(context).getExitIntercept()

    fun isMessageRead(): Boolean = context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("message_read", false)

    companion object {
        // Each call makes a new, stateless instance around the application context, so holding one
        // never keeps an activity alive.
        fun getInstance(context: Context) = ConfigManager(context.applicationContext)
    }
}
