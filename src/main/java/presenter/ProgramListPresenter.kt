/*
 * Fetches the program list for a column and child column and passes the whole answer to the view
 * on return code "0"; the optional callback runs after the attempt, failed or not.
 */
package presenter

import com.selrito.androidtv.mvp.data.ProgramListData
import kotlinx.coroutines.launch
import net.Api

/** Loads a column's child labels and the programs of one child column. */
class ProgramListPresenter : BasePresenter() {

    fun loadData(columnId: String?, childColumnId: String?, callback: (() -> Unit)? = null) {
        scope.launch {
            val data: ProgramListData? = try {
                Api.getProgramList(columnId, childColumnId).await()
            } catch (e: Exception) {
                Api.handleError(e)
                null
            }
            if (data != null && data.return_code == "0") view?.showData(data)
            callback?.invoke()
        }
    }
}
