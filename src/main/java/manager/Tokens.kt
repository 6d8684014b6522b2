/*
 * Reads and writes the session token and the subscription flag through UserPrefs on the
 * application instance.
 */
package manager

import com.selrito.androidtv.App
import store.UserPrefs

/** The session token of the signed-in user. */
object Tokens {
    fun getToken(): String? = UserPrefs.getInstance(App.getInstance()).getToken()

    fun setToken(token: String?) {
        UserPrefs.getInstance(App.getInstance()).setToken(token)
    }

    /** Sets the subscription flag; not subscribed (the default) also forgets the user. */
    fun setIsSubscribe(subscribe: Boolean = false) {
        val prefs = UserPrefs.getInstance(App.getInstance())
        // Clearing first and then writing the flag keeps the new false value after the wipe; the
        // reverse order would erase it.
        if (!subscribe) prefs.clear()
        prefs.setSubscribe(subscribe)
    }
}
