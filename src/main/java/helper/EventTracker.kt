/*
 * Writes each named event and its value to the info log; a null or blank event name is dropped.
 */
package helper

import android.content.Context
import common.Logger

/** Records the user's events by name. */
object EventTracker {
    fun trackEvent(context: Context, event: String?, value: String?) {
        if (!event.isNullOrBlank()) Logger.info("EventTracker", "$event: $value")
    }
}
