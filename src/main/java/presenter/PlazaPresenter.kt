/*
 * Fetches the plaza data and hands the view one flat list: the head tiles first, unless
 * setShowHead(false) was called, then the recommended ones.
 */
package presenter

import com.selrito.androidtv.mvp.data.PlazaData
import kotlinx.coroutines.launch
import net.Api

/** Loads the plaza's tiles; without the head, only the recommended programs show. */
class PlazaPresenter : BasePresenter() {
    private var showHead = true

    fun setShowHead(showHead: Boolean) {
        this.showHead = showHead
    }

    fun loadData() {
        scope.launch {
            val data: PlazaData? = try {
                Api.getPlazaData().await()
            } catch (e: Exception) {
                Api.handleError(e)
                null
            }
            if (data != null && data.return_code == "0") {
                // A null list counts as empty, so with showHead false and no recommend_list the
                // view gets an empty list.
                view?.showData((if (showHead) data.head_list.orEmpty() else emptyList()) + data.recommend_list.orEmpty())
            }
        }
    }
}
