/*
 * Loads the person data only while signed in, keeps only the newest load, and turns that data into
 * the tab's rows in transform. Sign-in and the version check are separate requests that report
 * through the bus, toasts and the upgrade dialog. A token the server rejects signs the session
 * out, so the next load shows the logged-out rows.
 */
package presenter

import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.selrito.androidtv.App
import com.selrito.androidtv.mvp.data.Favorite
import com.selrito.androidtv.mvp.data.FavoriteTeacher
import com.selrito.androidtv.mvp.data.LoginData
import com.selrito.androidtv.mvp.data.PersonData
import com.selrito.androidtv.mvp.data.Play
import com.selrito.androidtv.mvp.data.SignInLocalData
import com.syvivel.sports.R
import common.RxBus
import event.ActionItem
import event.NavigationItem
import helper.StringResolver
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import manager.UltimateDialog
import model.SignEvent
import model.PointsTotalEvent
import net.Api
import session.UserSession

/**
 * The person tab's data: logged out, the login card; logged in, the user card, play history,
 * favourites and favourite teachers of the server. Both show the daily sign-in and the version check.
 */
class PersonPresenter : BasePresenter() {
    /**
     * The running load, cancelled when a newer one starts.
     */
    private var loading: Job? = null

    /** Loads the signed-in user's data (the server is asked each time). */
    @JvmOverloads
    fun loadData(is_network: Boolean = true, callback: (() -> Unit)? = null) {
        // the newest load wins: an older answer (of a user since logged out) is not shown
        loading?.cancel()
        // When logged out, no request is made, and an empty PersonData, whose missing user_info
        // becomes the login card in transform, is shown at once.
        if (!StringResolver.isLoggedIn()) {
            showPersonData(PersonData())
            callback?.invoke()
            return
        }
        loading = scope.launch {
            val data = try {
                Api.getPersonData().await()
            } catch (e: Exception) {
                Api.handleError(e)
                null
            }
            // a token the server no longer knows is forgotten: the page shows the login card
            if (data?.return_code == "2") UserSession.getInstance(App.getInstance()).signOut()
            // A refused answer shows the empty data, a failed request (data null) leaves the page
            // as it was, and the callback runs in every case.
            if (data != null) showPersonData(if (data.return_code == "0") data else PersonData())
            callback?.invoke()
        }
    }

    fun showPersonData(personData: PersonData) {
        view?.showData(personData)
    }

    /** The page's rows of the person data. */
    fun transform(obj: Any?): Any? {
        // Anything other than PersonData gives null.
        val data = obj as? PersonData ?: return null
        val rows = ArrayList<Any>()
        // With no user info (logged out), the login card comes first.
        rows.add(data.user_info ?: LoginData())
        // The sign-in tile (-2) carries the total points and today's sign state.
        rows.add(SignInLocalData(-2, data.points, data.is_sign))
        // a signed-in user's coupon tile opens the card exchange
        if (data.user_info != null) rows.add(SignInLocalData(-3, data.points, data.is_sign))
        // each list ends with its "more" entry (id "0"), which opens the whole list
        val more = StringResolver.getString(R.string.more)
        // An empty or missing list adds no rows and no "more" entry, and a play list of 2 gives 3
        // rows.
        data.play_list?.takeIf { it.isNotEmpty() }?.let { rows.addAll(it + Play("0", more)) }
        data.favorite_list?.takeIf { it.isNotEmpty() }?.let { rows.addAll(it + Favorite("0", more)) }
        data.teacher_list?.takeIf { it.isNotEmpty() }?.let { rows.addAll(it + FavoriteTeacher("0", more)) }
        // the navigation row: each entry opens its page
        for (page in intArrayOf(R.string.title_goldBean, R.string.gold_exchange, R.string.my_order, R.string.service_center, R.string.title_multi_screen)) {
            // The title's string resource id also serves as the entry's page key.
            rows.add(NavigationItem(StringResolver.getString(page), page))
        }
        // The check-update action (-5) always closes the rows.
        rows.add(ActionItem(-5, StringResolver.getString(R.string.check_update)))
        return rows
    }

    /** Today's sign-in: the sign-in tile shows the points it earned; a second one is refused. */
    fun signIn() {
        scope.launch {
            try {
                val answer = Api.signIn().await()
                if (answer.return_code == "0") {
                    // Posts the tile's new state with the points earned, then the new total, and
                    // only then the toast.
                    RxBus.getInstance().post(SignEvent(1, answer.sign_points))
                    RxBus.getInstance().post(PointsTotalEvent(answer.points))
                    toast(App.getInstance().getString(R.string.sign_in_points, answer.sign_points))
                } else {
                    // A refusal shows the server's message as the toast.
                    toast(answer.return_msg)
                }
            } catch (e: Exception) {
                Api.handleError(e)
            }
        }
    }

    /** Asks the server for the newest version and offers the upgrade when it is newer than this one. */
    fun checkUpdate() {
        scope.launch {
            try {
                val info = Api.getLastVersion().await().info_version
                val activity = view?.activity
                // A missing or non-numeric version_number counts as 0 and is never newer, while
                // "12" against version code 11 opens the dialog.
                if (info != null && activity != null && (info.version_number?.toIntOrNull() ?: 0) > AppUtils.getAppVersionCode()) {
                    // The dialog's close needs no follow-up here.
                    UltimateDialog.showUpgrade(activity, info) {}
                } else {
                    // In any other case, an equal or older version included, the latest-version
                    // message is toasted.
                    toast(StringResolver.getString(R.string.latest_version))
                }
            } catch (e: Exception) {
                Api.handleError(e)
            }
        }
    }

    private fun toast(message: String?) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show()
    }
}
