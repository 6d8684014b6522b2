package helper

import android.content.Context
import common.Logger

/** Opens the app's pages for list items. */
object Navigator {
    /** Opens a program of a column; the program detail screen is not in the build yet, so this only logs. */
    @JvmOverloads
    fun openProgram(context: Context, columnId: String?, programId: String?, ext: String? = null) {
        Logger.info("Navigator", "openProgram $columnId/$programId $ext")
    }
}
