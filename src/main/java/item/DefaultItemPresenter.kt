/*
 * Binds one TextView row for several item types and forwards its click to the presenter's
 * listener, with focus scaling from StringResolver.
 */
package item

import android.view.View
import android.widget.TextView
import app.ui.holder.BaseHolder
import app.ui.holder.BasePresenter
import com.selrito.androidtv.mvp.data.PointTaskData
import com.selrito.androidtv.utils.setupClickable
import com.syvivel.sports.R
import event.ActionItem
import event.NavigationItem
import helper.StringResolver

/** A plain row of a page: an action's or a navigation entry's title; OK hands the item to the listener. */
open class DefaultItemPresenter @JvmOverloads constructor(private val host: String? = null) : BasePresenter() {
    override fun getLayoutId(): Int = R.layout.item_default

    override fun createViewHolder(view: View): BaseHolder = object : BaseHolder(view) {
        // The text depends on the item's type. A PointTaskData titled "Sign in" worth 5 shows
        // "Sign in  +5", and any other type leaves the row blank.
        override fun bind(data: Any?) {
            (itemView as TextView).text = when (data) {
                is ActionItem -> data.title
                is NavigationItem -> data.title
                is PointTaskData -> "${data.title}  +${data.point}"
                else -> null
            }
            bindFocusTag(itemView, host)
            itemView.setupClickable()
            itemView.setOnFocusChangeListener { v, hasFocus -> StringResolver.applyFocusStyle(v, hasFocus) }
            itemView.setOnClickListener { clickListener?.onItemClick(data) }
        }

        override fun unbind() {
            // Clearing both listeners stops a recycled row from reporting its previous item.
            itemView.setOnClickListener(null)
            itemView.onFocusChangeListener = null
        }
    }
}
