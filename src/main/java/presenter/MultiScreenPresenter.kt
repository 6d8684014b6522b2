/*
 * Sends one request per loadData. Only a code of "0" reaches the view, a missing screen list shows
 * as no rows, and failures are only logged.
 */
package presenter

import kotlinx.coroutines.launch
import multiscreen.ScreenData
import net.Api

/** The multi-screen page: one row for each of the server's screens. */
class MultiScreenPresenter : BasePresenter() {
    fun loadData() {
        scope.launch {
            val data: ScreenData? = try {
                Api.getScreens().await()
            } catch (e: Exception) {
                Api.handleError(e)
                null
            }
            if (data != null && data.return_code == "0") view?.showData(data.screen_list.orEmpty())
        }
    }
}
