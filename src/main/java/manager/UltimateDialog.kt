/*
 * Builds the app's alert dialogs from string resources; the upgrade dialog only informs, and its
 * caller learns that it ended through the callback.
 */
package manager

import android.app.Activity
import android.app.AlertDialog
import com.selrito.androidtv.mvp.data.InfoVersion
import com.syvivel.sports.R

/** The app's dialogs. */
object UltimateDialog {
    /** Offers the server's newer version; the callback runs when the dialog closes. */
    fun showUpgrade(activity: Activity, info: InfoVersion, callback: () -> Unit) {
        // Any close, whether by the confirm button (which has no listener of its own) or by back,
        // runs the callback.
        AlertDialog.Builder(activity)
            .setTitle(R.string.upgrade_title)
            .setMessage(activity.getString(R.string.upgrade_message, info.version_name ?: info.version_number, info.content ?: ""))
            .setPositiveButton(R.string.dialog_menu_confirm, null)
            .setOnDismissListener { callback() }
            .show()
    }
}
