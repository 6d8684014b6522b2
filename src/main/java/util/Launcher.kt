package util

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.selrito.androidtv.ui.dialog.OrderDialog

/** Opens the new family's pages and dialogs. */
object Launcher {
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
        val activity = context as? FragmentActivity ?: return
        val dialog = OrderDialog()
        listener?.let { dialog.setResultListener(it) }
        dialog.show(activity.supportFragmentManager, "OrderDialog")
        dialog.showOrder(productID, columnID, programID, productIDs)
    }
}
