/*
 * Keeps a visited flag for the person page in the "user_state" preferences; each getInstance call
 * wraps a fresh instance around the application context.
 */
package config

import android.content.Context

/** What the user has seen of the app. */
class UserManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("user_state", Context.MODE_PRIVATE)

    fun isPersonVisited(): Boolean = prefs.getBoolean("person_visited", false)

    fun setPersonVisited() {
        // apply writes to disk in the background but updates memory at once, so an immediate
        // isPersonVisited already returns true.
        prefs.edit().putBoolean("person_visited", true).apply()
    }

    companion object {
        fun getInstance(context: Context) = UserManager(context.applicationContext)
    }
}
