/*
 * Maps a server item's type code to the screen it opens: links go to Router, programs to the
 * helper's program navigation, and themes and topics to PageActivity fragments, with content and
 * ext passed on as given, null included.
 */
package navigation

import android.content.Context
import androidx.core.os.bundleOf
import com.selrito.androidtv.ui.activity.PageActivity
import com.selrito.androidtv.ui.fragment.ThemeFragment
import com.selrito.androidtv.ui.fragment.TopicFragment
import common.Logger

/** Routes an item (a deep link, a server's item) to its screen by its item type. */
object Navigator {
    /** Item type of a link opened through Router. */
    const val TYPE_LINK = "50"

    /** Item type of a program: the content is its id, the ext its column. */
    const val TYPE_PROGRAM = "1"

    /** Item type of a topic page: the content is its id. */
    const val TYPE_TOPIC = "7"

    /** Item type of the theme (app skin) page. */
    const val TYPE_THEME = "9"

    /**
     * The match is on the exact string, so an unknown code opens nothing and is only logged with
     * the item's content and ext.
     */
    fun navigate(context: Context, itemType: String, itemContent: String?, itemExt: String?) {
        when (itemType) {
            TYPE_LINK -> Router.open(context, itemContent)
            // The column (ext) goes first and the program id (content) second, the reverse of this
            // method's order.
            TYPE_PROGRAM -> helper.Navigator.openProgram(context, itemExt, itemContent)
            TYPE_THEME -> PageActivity.open(context, ThemeFragment::class.java)
            TYPE_TOPIC -> PageActivity.open(context, TopicFragment::class.java, bundleOf(TopicFragment.TOPIC_ID to itemContent))
            else -> Logger.error("Navigator", "no screen for item type $itemType ($itemContent, $itemExt)")
        }
    }
}
