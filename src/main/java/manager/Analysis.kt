/*
 * Stage events are dropped before initModule, and even after it they reach the log only once
 * dzlogger's debug logging is on.
 */
package manager

import log.dzlogger

/** Usage analysis: records which stage of the app the user enters and leaves. */
object Analysis {
    private const val TAG = "Analysis"
    private var started = false

    fun initModule() {
        started = true
    }

    fun stageEnter(stage: String) {
        if (started) dzlogger.info(TAG, "enter $stage")
    }

    fun stageLeave(stage: String) {
        if (started) dzlogger.info(TAG, "leave $stage")
    }
}
