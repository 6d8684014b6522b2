/*
 * Wraps the "user" preferences: the token string, a subscription flag that is only written here,
 * and the charge flag, which is false until set. clear empties the whole file, so every key goes
 * at once, and a null token removes the token key.
 */
package store

import android.content.Context

/** The user's settings: token, subscription flag and charge. */
class UserPrefs private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString("token", null)

    fun setToken(token: String?) {
        prefs.edit().putString("token", token).apply()
    }

    fun setSubscribe(subscribe: Boolean) {
        prefs.edit().putBoolean("subscribe", subscribe).apply()
    }

    fun getCharge(): Boolean = prefs.getBoolean("charge", false)

    fun setCharge(charge: Boolean) {
        prefs.edit().putBoolean("charge", charge).apply()
    }

    /** Forgets the user: token, subscription flag and charge. */
    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        fun getInstance(context: Context) = UserPrefs(context.applicationContext)
    }
}
