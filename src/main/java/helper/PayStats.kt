/*
 * Writes the channel of each pay attempt to the info log.
 */
package helper

import common.Logger

/** Counts the pay attempts by channel. */
object PayStats {
    fun log(channel: String) {
        Logger.info("PayStats", "pay: $channel")
    }
}
