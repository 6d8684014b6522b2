package item

import android.view.View
import app.ui.holder.BaseHolder
import app.ui.holder.BasePresenter
import com.syvivel.sports.R

/** The row of an item that a page has no card for: an empty cell tagged with the host's focus tag. */
class DefaultItemPresenter @JvmOverloads constructor(private val host: String? = null) : BasePresenter() {
    override fun getLayoutId(): Int = R.layout.null_view

    override fun createViewHolder(view: View): BaseHolder = object : BaseHolder(view) {
        override fun bind(data: Any?) = bindFocusTag(itemView, host)

        override fun unbind() = bindFocusTag(itemView, null)
    }
}
