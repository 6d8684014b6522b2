/*
 * Fetches the theme list for the view, as an empty list when the answer has none, or toasts the
 * server's message on another return code; the callback runs after success, refusal or error.
 */
package presenter

import helper.StringResolver
import kotlinx.coroutines.launch
import net.Api

/** The theme page: the server's themes; the stored one is checked. */
class ThemeListPresenter : BasePresenter() {

    fun loadData(callback: (() -> Unit)?) {
        scope.launch {
            try {
                val data = Api.getThemes().await()
                if (data.return_code == "0") view?.showData(data.theme_list.orEmpty()) else StringResolver.showToast(data.return_msg)
            } catch (e: Exception) {
                Api.handleError(e)
            }
            callback?.invoke()
        }
    }
}
