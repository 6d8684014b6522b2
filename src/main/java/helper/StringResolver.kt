/*
 * App-wide helpers reached through the application instance: focus styling, login state, logout,
 * resources, main-thread dispatch and toasts. The refreshUser flag is the one piece of shared
 * state; it is set when sign-in changes and consumed once by shouldRefreshUser.
 */
package helper

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.selrito.androidtv.App
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import manager.Tokens
import net.Api
import session.UserSession

/** Shared view helpers of the lists. */
object StringResolver {
    /** A focused view grows by the scale and takes the background; it returns to plain when it loses focus. */
    @JvmOverloads
    fun applyFocusStyle(view: View, hasFocus: Boolean, scale: Float = 1.1f, @DrawableRes background: Int = 0) {
        val size = if (hasFocus) scale else 1.0f
        // animate() starts from the view's current scale, so a quick focus change reverses
        // smoothly from wherever the last animation stopped.
        view.animate().scaleX(size).scaleY(size).setDuration(150).start()
        // A background of 0 leaves the view's background as it is.
        if (background != 0) {
            if (hasFocus) view.setBackgroundResource(background) else view.background = null
        }
    }

    /** Set when the user logs in or out or changes the profile: the person page reloads once. */
    var refreshUser = false

    /**
     * A null or blank token counts as logged out.
     */
    fun isLoggedIn(): Boolean = !Tokens.getToken().isNullOrBlank()

    /**
     * Returns the flag's old value and clears it, so only the first caller after a change sees
     * true.
     */
    fun shouldRefreshUser(): Boolean = refreshUser.also { refreshUser = false }

    fun setLoggedOut(loggedOut: Boolean) {
        refreshUser = loggedOut
    }

    /** Ends the session on the server and forgets it here. */
    @OptIn(DelicateCoroutinesApi::class)
    fun logout() {
        // The token is read before the local sign-out. The server call runs in GlobalScope, so it
        // outlives any screen, and the local sign-out does not wait for it; server errors go to
        // Api.handleError.
        val token = Tokens.getToken()
        GlobalScope.launch {
            try {
                Api.logout(token).await()
            } catch (e: Exception) {
                Api.handleError(e)
            }
        }
        UserSession.getInstance(App.getInstance()).signOut()
    }

    fun getString(@StringRes id: Int): String = App.getInstance().getString(id)

    /** Runs the action on the main thread: at once when already there, else posted. */
    fun runOnUi(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }

    fun getColor(@ColorRes id: Int): Int = App.getInstance().getColor(id)

    /** A server's HTML text (a teacher's name or description), empty when it has none. */
    fun formatHtml(text: String?): String = text.orEmpty()

    fun showToast(message: String?) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show()
    }
}
