/*
 * Stores the agreement flag in the "options" preferences; apply saves it in the background.
 */
package manager

import android.content.Context
import com.selrito.androidtv.App

/** The user's options. */
object Options {
    fun setAgreement(show: Boolean) {
        App.getInstance().getSharedPreferences("options", Context.MODE_PRIVATE).edit().putBoolean("agreement", show).apply()
    }
}
