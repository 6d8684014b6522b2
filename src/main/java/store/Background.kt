/*
 * Stores one path under "path" in the "background" preferences, written with apply; each
 * getInstance returns a new wrapper over that same file.
 */
package store

import android.content.Context

/** Keeps the path of the downloaded background image; null clears it. */
class Background private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("background", Context.MODE_PRIVATE)

    fun setBackgroundPath(path: String?) {
        prefs.edit().putString("path", path).apply()
    }

    companion object {
        fun getInstance(context: Context) = Background(context.applicationContext)
    }
}
