/*
 * Sends one request per loadData. A refused or failed answer shows nothing, and a missing list
 * shows as an empty one.
 */
package presenter

import com.selrito.androidtv.mvp.data.FindData
import kotlinx.coroutines.launch
import net.Api

/** Loads the find page's classmates. */
class FindPresenter : BasePresenter() {

    fun loadData() {
        scope.launch {
            val data: FindData? = try {
                Api.getFindData().await()
            } catch (e: Exception) {
                Api.handleError(e)
                null
            }
            if (data != null && data.return_code == "0") view?.showData(data.classmate_list.orEmpty())
        }
    }
}
