/*
 * Loads the person data for the card and sends a picked portrait index to the server. A
 * RefreshEvent on the RxBus reloads the card through loadData, and that subscription is dropped
 * once the scope's Job completes. A portrait change that succeeds writes the new address into the
 * picked UserInfo and into UserSession's avatar, then posts a HeadChangeEvent carrying it.
 */
package presenter

import android.widget.Toast
import com.selrito.androidtv.App
import com.selrito.androidtv.mvp.data.UserInfo
import common.RxBus
import event.HeadChangeEvent
import event.RefreshEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.Api
import session.UserSession

/** The personal info page: the user's card; a picked portrait goes to the server. */
class PersonalInfoPresenter : BasePresenter() {
    // a changed nickname or phone reloads the card
    private val refresh = RxBus.getInstance().subscribe(RefreshEvent::class.java) { loadData() }

    init {
        // invokeOnCompletion fires when the Job completes or is cancelled; with no Job in the
        // context, the ?. skips this hook.
        scope.coroutineContext[Job]?.invokeOnCompletion { refresh.unsubscribe() }
    }

    fun loadData() {
        scope.launch {
            try {
                val data = Api.getPersonData().await()
                // Only return code "0" shows data; a null user_info gives an empty list rather
                // than a null row.
                if (data.return_code == "0") view?.showData(listOfNotNull(data.user_info))
            } catch (e: Exception) {
                Api.handleError(e)
            }
        }
    }

    /** A UserInfo whose header_index the user picked: the server changes the portrait. */
    fun handleEvent(event: Any?) {
        val info = event as? UserInfo ?: return
        scope.launch {
            try {
                val answer = Api.changeHead(info.header_index).await()
                if (answer.return_code != "0") {
                    Toast.makeText(App.getInstance(), answer.return_msg, Toast.LENGTH_SHORT).show()
                    return@launch
                }
                info.head_portrait = answer.head_portrait
                UserSession.getInstance(App.getInstance()).setAvatarUrl(answer.head_portrait)
                RxBus.getInstance().post(HeadChangeEvent(answer.head_portrait))
            } catch (e: Exception) {
                Api.handleError(e)
            }
        }
    }
}
