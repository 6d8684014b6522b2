/*
 * Turns list-item clicks into screen changes. Most methods open a fragment inside PageActivity and
 * pass its arguments in a bundle. Others go through util.Launcher, switch the main screen's tab by
 * posting a TabEvent on RxBus, or only log when no page exists. After a login a RefreshEvent is
 * posted so that visible pages reload their user data.
 */
package helper

import android.content.Context
import androidx.core.os.bundleOf
import com.selrito.androidtv.mvp.data.Recommend
import com.selrito.androidtv.mvp.data.PersonData
import com.selrito.androidtv.ui.activity.BaseActivity
import com.selrito.androidtv.ui.activity.PageActivity
import com.syvivel.sports.R
import util.Launcher
import com.selrito.androidtv.ui.fragment.CardListFragment
import com.selrito.androidtv.ui.fragment.CollectionFragment
import com.selrito.androidtv.ui.fragment.FavoriteTeachersFragment
import com.selrito.androidtv.ui.fragment.PersonalInfoFragment
import com.selrito.androidtv.ui.fragment.ProgramDetailFragment
import com.selrito.androidtv.ui.fragment.TeacherDetailFragment
import common.Logger
import common.RxBus
import event.RefreshEvent
import event.TabEvent
import presenter.ResultObserver

/** Opens the app's pages for list items. */
object Navigator {
    /** Opens a program of a column: its detail page. */
    @JvmOverloads
    fun openProgram(context: Context, columnId: String?, programId: String?, ext: String? = null) {
        // The ids travel under the keys "column_id" and "program_id", and either may be null.
        PageActivity.open(context, ProgramDetailFragment::class.java, bundleOf("column_id" to columnId, "program_id" to programId))
    }

    /** The purchase of a program's videos: the order dialog. */
    fun openOrder(context: Context, columnId: String?, programId: String?) {
        Launcher.startOrder(context, null, columnId, programId)
    }

    /** Goes back to the main screen's first tab. */
    fun navigateToHome(context: Context) {
        // The event goes out on the bus, so only a main screen already subscribed for TabEvent
        // reacts; with no subscriber the event is lost.
        RxBus.getInstance().post(TabEvent(1))
    }

    /** Opens a recommended tile's program; program "0" is the home page. */
    fun openRecommend(context: Context, recommend: Recommend) {
        // A program id of "0" switches to the home tab instead of opening a detail page; the
        // column is always null here.
        if (recommend.program_id == "0") navigateToHome(context) else openProgram(context, null, recommend.program_id)
    }

    /** The personal info page (nickname, phone, avatar, logout). */
    fun openPersonInfo(context: Context) {
        PageActivity.open(context, PersonalInfoFragment::class.java)
    }

    /** The whole favourites list. */
    fun openFavorites(context: Context) {
        // Favourites and play history share CollectionFragment; the FAVORITES flag chooses the
        // list, true for favourites here and false in openPlayHistory.
        PageActivity.open(context, CollectionFragment::class.java, bundleOf(CollectionFragment.FAVORITES to true))
    }

    /** The whole play history. */
    fun openPlayHistory(context: Context) {
        PageActivity.open(context, CollectionFragment::class.java, bundleOf(CollectionFragment.FAVORITES to false))
    }

    /** The teachers the user follows. */
    fun openFavoriteTeachers(context: Context) {
        PageActivity.open(context, FavoriteTeachersFragment::class.java)
    }

    /** A teacher's page. */
    fun openTeacherDetail(context: Context, teacherId: String?) {
        PageActivity.open(context, TeacherDetailFragment::class.java, bundleOf(TeacherDetailFragment.TEACHER_ID to teacherId))
    }

    /** A classmate card's click: the app has no classmate page, so this only logs the id. */
    fun openClassmate(context: Context, id: String?) {
        Logger.info("Navigator", "openClassmate $id")
    }

    /** A student card's click: the app has no student page, so this only logs the id. */
    fun openStudentDetail(context: Context, id: String?) {
        Logger.info("Navigator", "openStudentDetail $id")
    }

    /** The card (coupon) exchange. */
    fun navigate(context: Context) {
        PageActivity.open(context, CardListFragment::class.java)
    }

    /** The login page of a page; after a login the pages reload their user's data. */
    fun toLogin(context: Context) {
        (context as? BaseActivity)?.requestLogin(true, object : ResultObserver<PersonData> {
            // The login is requested only when the context is a BaseActivity, and any other
            // context does nothing. On success, every subscriber of RefreshEvent reloads.
            override fun onSuccess(t: PersonData) = RxBus.getInstance().post(RefreshEvent())
        })
    }

    /** The products to order. */
    fun toProductList(context: Context) {
        // The product list is reached through Launcher's generic page opener, identified by its
        // title resource.
        Launcher.openPage(context, title = R.string.i_want_order)
    }
}
