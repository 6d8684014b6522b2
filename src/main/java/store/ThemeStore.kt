/*
 * Reads and writes the chosen theme's style Int in the "theme" preferences, reading 0 before any
 * choice; themeName is only read here and is null until something writes "theme_name".
 */
package store

import android.content.Context

/** Keeps the theme (app skin) the user picked, by its style; the name is set only for a named theme. */
class ThemeStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("theme", Context.MODE_PRIVATE)

    var themeStyle: Int
        get() = prefs.getInt("theme_style", 0)
        set(value) = prefs.edit().putInt("theme_style", value).apply()

    val themeName: String? get() = prefs.getString("theme_name", null)

    companion object {
        fun get(context: Context) = ThemeStore(context.applicationContext)
    }
}
