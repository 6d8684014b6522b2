/*
 * Opens the app's pages and actions from a context. openPage looks the title id up in a fixed map
 * of fragment classes and hands the class, the title text and the flags to PageActivity; an
 * unknown title does nothing, and isPage answers the same lookup ahead of time. startShare offers
 * a plain-text invitation through the system chooser. startOrder shows an OrderDialog over a
 * FragmentActivity and then passes it the ids.
 */
package util

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.selrito.androidtv.ui.activity.PageActivity
import com.selrito.androidtv.ui.dialog.OrderDialog
import com.selrito.androidtv.ui.fragment.CustomerServiceCenterFragment
import com.selrito.androidtv.ui.fragment.GoldBeanFragment
import com.selrito.androidtv.ui.fragment.MultiScreenFragment
import com.selrito.androidtv.ui.fragment.MyOrderListFragment
import com.selrito.androidtv.ui.fragment.PersonalInfoFragment
import com.selrito.androidtv.ui.fragment.PointExchangeFragment
import com.selrito.androidtv.ui.fragment.ProductListFragment
import com.syvivel.sports.R

/** Starts the app's pages, the share and the order of a product. */
object Launcher {
    /** The pages that PageActivity hosts, by the title they are opened with. */
    private val pages = mapOf(
        R.string.title_goldBean to GoldBeanFragment::class.java,
        R.string.gold_info to PersonalInfoFragment::class.java,
        R.string.gold_exchange to PointExchangeFragment::class.java,
        R.string.i_want_order to ProductListFragment::class.java,
        R.string.my_order to MyOrderListFragment::class.java,
        R.string.service_center to CustomerServiceCenterFragment::class.java,
        R.string.title_multi_screen to MultiScreenFragment::class.java
    )

    fun isPage(@StringRes title: Int): Boolean = pages.containsKey(title)

    /** Opens the page of that title in PageActivity (flags: the intent's flags). */
    @JvmOverloads
    fun openPage(context: Context, flags: Int = 0, @StringRes title: Int) {
        // A title id without an entry in pages returns without opening anything.
        val page = pages[title] ?: return
        PageActivity.open(context, page, title = context.getString(title), flags = flags)
    }

    /** Offers the app's invitation text to the apps that share. */
    fun startShare(context: Context) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text))
        // The chooser's title is the gold_share string, and the user picks the sharing app each
        // time.
        context.startActivity(Intent.createChooser(send, context.getString(R.string.gold_share)))
    }

    /** Opens the order dialog over the activity with the products of those ids; the listener hears whether it was paid. */
    @JvmOverloads
    fun startOrder(
        context: Context,
        productID: String?,
        columnID: String? = null,
        programID: String? = null,
        productIDs: String? = null,
        listener: ((Boolean) -> Unit)? = null
    ) {
        // A context that is not a FragmentActivity, such as the application, shows no dialog.
        val activity = context as? FragmentActivity ?: return
        val dialog = OrderDialog()
        listener?.let { dialog.setResultListener(it) }
        // The listener is set before the dialog shows, and the ids, nulls included, reach it only
        // after show has been called.
        dialog.show(activity.supportFragmentManager, "OrderDialog")
        dialog.showOrder(productID, columnID, programID, productIDs)
    }
}
