/*
 * Keeps the signed-in account name and its phone in the private "account" preferences file. Each
 * getter reads the file anew, so every instance sees the same values.
 */
package account

import android.content.Context

/** The signed-in account: its name and the phone bound to it. */
class AccountStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE)

    val account: String? get() = prefs.getString("account", null)

    var phone: String?
        get() = prefs.getString("phone", null)
        set(value) = prefs.edit().putString("phone", value).apply()

    fun save(account: String?, phone: String?) {
        prefs.edit().putString("account", account).putString("phone", phone).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        /**
         * Uses the application context, so a store that is kept around never holds an activity.
         */
        fun get(context: Context) = AccountStore(context.applicationContext)
    }
}
