/*
 * Thin wrappers over android.util.Log; the levelled methods take the caller's tag, while print
 * always writes at info level under one app-wide tag.
 */
package common

import android.util.Log

/** The app's log. */
object Logger {
    private const val TAG = "SportsTV"

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun print(msg: String) {
        Log.i(TAG, msg)
    }
}
