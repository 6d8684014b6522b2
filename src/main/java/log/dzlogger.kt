/*
 * debug starts false, so info lines are dropped until enableDebug is called, while error lines are
 * always written.
 */
package log

import android.util.Log

/** The start-up log; info lines are written only once debug logging is on (the server may switch it on). */
object dzlogger {
    private var debug = false

    fun enableDebug() {
        debug = true
    }

    fun info(tag: String, msg: String) {
        if (debug) Log.i(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
