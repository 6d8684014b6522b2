/*
 * Stores an Int under "points" in the "points" preferences; before any setPoints the total reads
 * as 0, and each get returns a new wrapper.
 */
package store

import android.content.Context

/** The user's last known points total. */
class PointsStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("points", Context.MODE_PRIVATE)

    fun getPoints(): Int = prefs.getInt("points", 0)

    fun setPoints(points: Int) {
        prefs.edit().putInt("points", points).apply()
    }

    companion object {
        fun get(context: Context) = PointsStore(context.applicationContext)
    }
}
