/*
 * Pages through the products and keeps every loaded page in one list, which a page-1 load resets.
 * In exchange mode it trades a chosen product for points, but only after the view's login check.
 * Each successful load hands the view a copy of the whole accumulated list.
 */
package presenter

import android.widget.Toast
import com.selrito.androidtv.App
import com.selrito.androidtv.mvp.data.Product
import com.selrito.androidtv.mvp.data.ProductData
import com.syvivel.sports.R
import kotlinx.coroutines.launch
import net.Api

/** The products page by page: to order, or (exchange) to take for the user's beans. */
class ProductPresenter @JvmOverloads constructor(private val exchange: Boolean = false) : PagedPresenter() {
    private val products = ArrayList<Product>()

    override fun load(next: Int, callback: (() -> Unit)?) {
        scope.launch {
            val data: ProductData? = try {
                Api.getProducts(exchange, next).await()
            } catch (e: Exception) {
                Api.handleError(e)
                null
            }
            if (data != null && data.return_code == "0") {
                // Page 1 means a fresh start, so earlier pages go; any other page appends, so
                // after pages 1 and 2 the view holds both.
                if (next == 1) products.clear()
                data.product_list?.let { products.addAll(it) }
                // page and totalPage move only on a "0" answer, so a refused or failed request
                // leaves them at the last page that loaded.
                page = next
                totalPage = data.total_page
                // A copy, so later clears and appends do not change the list the view already got.
                view?.showData(ArrayList<Any>(products))
            }
            // Runs after a refused or failed request too, so the caller's wait ends either way.
            callback?.invoke()
        }
    }

    /** In exchange mode a chosen product is taken for beans; the server refuses it when they are too few. */
    fun handleEvent(event: Any?) {
        if (!exchange || event !is Product) return
        view?.checkLogin {
            scope.launch {
                try {
                    val answer = Api.exchangeProduct(event.id).await()
                    // On success the answer's points are formatted into gold_exchange_done;
                    // otherwise the server's own message shows.
                    val message = if (answer.return_code == "0") {
                        App.getInstance().getString(R.string.gold_exchange_done, answer.points)
                    } else answer.return_msg
                    Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Api.handleError(e)
                }
            }
        }
    }
}
