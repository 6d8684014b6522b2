package navigation

import android.content.Context
import common.Logger

/** Routes an item (a deep link, a server's item) to its screen by its item type. */
object Navigator {
    /** Item type of a link opened through Router. */
    const val TYPE_LINK = "50"

    fun navigate(context: Context, itemType: String, itemContent: String?, itemExt: String?) {
        when (itemType) {
            TYPE_LINK -> Router.open(context, itemContent)
            else -> Logger.error("Navigator", "no screen for item type $itemType ($itemContent, $itemExt)")
        }
    }
}
