/*
 * Starts an ACTION_VIEW intent for the link, so whichever installed app handles that URI opens it.
 */
package navigation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import common.Logger

/** Opens a link the server gave (an intercept's content) with the app that handles it. */
object Router {
    fun open(context: Context, link: String?) {
        // Null, empty or whitespace-only links open nothing, and a missing app is only logged.
        if (link.isNullOrBlank()) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            Logger.error("Router", "no app for $link")
        }
    }
}
