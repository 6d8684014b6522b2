package manager

import com.selrito.androidtv.App

/** The user's options. */
object Options {
    fun setAgreement(show: Boolean) {
        App.getInstance().getSharedPreferences("options", 0).edit().putBoolean("agreement", show).apply()
    }
}
