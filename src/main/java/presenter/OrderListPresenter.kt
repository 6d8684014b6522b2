/*
 * Holds every order loaded since the last page 1 and shows them all again after each page, with
 * the first held order marked for the default focus.
 */
package presenter

import com.selrito.androidtv.mvp.data.Order
import com.selrito.androidtv.mvp.data.OrderData
import com.syvivel.sports.R
import helper.StringResolver
import kotlinx.coroutines.launch
import net.Api

/** The signed-in user's orders page by page; a user with none sees the empty row. */
class OrderListPresenter : PagedPresenter() {
    private val orders = ArrayList<Order>()

    override fun load(next: Int, callback: (() -> Unit)?) {
        scope.launch {
            val data: OrderData? = try {
                Api.getOrders(next).await()
            } catch (e: Exception) {
                Api.handleError(e)
                null
            }
            // Any answer that parsed is used, whatever its code; a failure leaves the list and the
            // page as they were but still runs the callback.
            if (data != null) {
                if (next == 1) orders.clear()
                data.order_list?.let { orders.addAll(it) }
                orders.firstOrNull()?.isDefaultFocus = true
                page = next
                totalPage = data.total_page
                // With no orders, one string row is shown instead of the list.
                view?.showData(if (orders.isEmpty()) listOf(StringResolver.getString(R.string.my_order_none)) else ArrayList<Any>(orders))
            }
            callback?.invoke()
        }
    }
}
