/*
 * Keeps the bean history of all loaded pages in memory and rebuilds the whole row list on each
 * answer: a header, the tasks of the latest answer, all history so far and, while pages remain,
 * one extra row. A login announced on the bus reloads page 1, and detach drops that subscription.
 */
package presenter

import com.selrito.androidtv.mvp.data.ClickEventData
import com.selrito.androidtv.mvp.data.GoldBeanData
import com.selrito.androidtv.mvp.data.PointListItem
import com.selrito.androidtv.mvp.data.PointObject
import com.syvivel.sports.R
import common.RxBus
import event.ActionItem
import event.PointFocusEvent
import event.RefreshEvent
import helper.StringResolver
import kotlinx.coroutines.launch
import net.Api

/**
 * The gold-bean page: logged in, the user's beans and level, the bean tasks and the bean history page
 * by page; logged out, the login tile and the tasks.
 */
class GoldBeanPresenter : PagedPresenter() {
    /**
     * The history rows of every page loaded since the last page 1, in order.
     */
    private val history = ArrayList<PointListItem>()

    // a login from this page shows the user's beans
    private val refresh = RxBus.getInstance().subscribe(RefreshEvent::class.java) { loadData() }

    override fun detach() {
        // Without this, the bus would keep this presenter and call loadData after detach.
        RxBus.getInstance().unsubscribe(refresh)
        super.detach()
    }

    /** The beans and tasks as they stand now, with the history's next page (its first after the last). */
    fun refreshTasks() {
        // On page 2 of 3 this loads page 3 and appends it; on page 3 of 3 it loads page 1, which
        // clears the history.
        load(if (page < totalPage) page + 1 else 1, null)
    }

    override fun load(next: Int, callback: (() -> Unit)?) {
        scope.launch {
            val data: GoldBeanData? = try {
                Api.getGoldBean(next).await()
            } catch (e: Exception) {
                Api.handleError(e)
                null
            }
            // Only a code of "0" is shown, and the callback runs either way.
            if (data != null && data.return_code == "0") show(next, data)
            callback?.invoke()
        }
    }

    private fun show(next: Int, data: GoldBeanData) {
        // Page 1 starts over, and later pages append.
        if (next == 1) history.clear()
        val first = history.size
        data.point_list?.forEachIndexed { i, item ->
            item.dataIndex = first + i
            item.isHead = first + i == 0
            history.add(item)
        }
        page = next
        // totalPage follows the latest answer.
        totalPage = data.total_page
        val rows = ArrayList<Any>()
        if (StringResolver.isLoggedIn()) {
            rows.add(PointObject(data.point, data.level))
        } else {
            rows.add(ActionItem(-13, StringResolver.getString(R.string.gold_login)))
        }
        data.task_list?.let { rows.addAll(it) }
        rows.addAll(history)
        // An extra row ends the list while more pages remain.
        if (page < totalPage) rows.add(ClickEventData(1))
        view?.showData(rows)
        // the first row of a further page takes the focus
        if (next > 1) RxBus.getInstance().post(PointFocusEvent(first))
    }
}
