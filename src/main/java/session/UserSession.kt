/*
 * Signs the user in and out and holds the nickname and avatar in the "session" preferences. signIn
 * writes the token to Tokens, the account to AccountStore and the nickname and avatar to
 * preferences, then sets StringResolver.refreshUser; signOut clears all three stores. getInstance
 * builds a new object on every call over the application context, so instances share state only
 * through those stores.
 */
package session

import android.content.Context
import account.AccountStore
import com.selrito.androidtv.App
import com.selrito.androidtv.mvp.data.UserInfo
import helper.StringResolver
import manager.Tokens

/**
 * The signed-in user's session: the token (kept by manager.Tokens), the account (AccountStore) and
 * the nickname and avatar as last set on this device, which the person cards show before the
 * server's values.
 */
class UserSession private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val accountStore = AccountStore.get(context)

    fun getNickName(): String? = prefs.getString("nick_name", null)

    fun setNickName(nickName: String?) {
        prefs.edit().putString("nick_name", nickName).apply()
    }

    fun getAvatarUrl(): String? = prefs.getString("avatar_url", null)

    fun setAvatarUrl(url: String?) {
        prefs.edit().putString("avatar_url", url).apply()
    }

    /** Keeps a login's token and user; the person page reloads. */
    fun signIn(token: String?, info: UserInfo?) {
        Tokens.setToken(token)
        accountStore.save(info?.user_name, info?.phone)
        // Both values are replaced, and a null one removes its key, so a login without a nickname
        // or portrait drops the old ones.
        prefs.edit().putString("nick_name", info?.nick_name).putString("avatar_url", info?.head_portrait).apply()
        StringResolver.refreshUser = true
    }

    /** Forgets the token, the account and the user's settings. */
    fun signOut() {
        Tokens.setToken(null)
        accountStore.clear()
        // Clears only the "session" file; the token and account go through their own stores above.
        prefs.edit().clear().apply()
    }

    companion object {
        /**
         * Each call makes a new UserSession; passing the application context keeps it from holding
         * on to an activity.
         */
        fun getInstance(context: Context) = UserSession(context.applicationContext)

        /** The signed-in account's name, "" when logged out. */
        val account: String
            get() = AccountStore.get(App.getInstance()).account.orEmpty()

        /** Whether this session pays through the operator's gateway rather than the app's own QR payment. */
        var isGatewayEnabled = false
    }
}
