/*
 * Loads a teacher's detail and toggles following that teacher on the server. follow reads the
 * current state from the data it is given and asks for the opposite. A success sets
 * StringResolver.refreshUser and posts a FavoriteEvent with 1 for followed and 0 for unfollowed.
 */
package presenter

import com.selrito.androidtv.mvp.data.TeacherDetailData
import common.RxBus
import event.FavoriteEvent
import helper.StringResolver
import kotlinx.coroutines.launch
import net.Api

/** A teacher's page: the teacher and programs of the server; the follow button follows or unfollows. */
class TeacherPresenter : BasePresenter() {

    fun loadData(teacherId: String?, callback: (() -> Unit)?) {
        scope.launch {
            try {
                val data = Api.getTeacherDetail(teacherId).await()
                // The view gets a one-item list holding the whole detail.
                if (data.return_code == "0") view?.showData(listOf(data)) else StringResolver.showToast(data.return_msg)
            } catch (e: Exception) {
                Api.handleError(e)
            }
            callback?.invoke()
        }
    }

    /** The server follows or unfollows; the page's card shows the new state. */
    fun follow(data: TeacherDetailData) {
        // An is_favorite_teacher of 1 means followed now, so the call unfollows; any other value,
        // including 0, follows.
        val follow = data.is_favorite_teacher != 1
        scope.launch {
            try {
                val answer = Api.followTeacher(data.teacher_base_info?.id, follow).await()
                if (answer.return_code == "0") {
                    StringResolver.refreshUser = true
                    RxBus.getInstance().post(FavoriteEvent(if (follow) 1 else 0))
                } else {
                    StringResolver.showToast(answer.return_msg)
                }
            } catch (e: Exception) {
                Api.handleError(e)
            }
        }
    }
}
