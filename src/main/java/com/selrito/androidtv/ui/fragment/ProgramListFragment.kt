/*
 * Shows a column's child-column labels followed by the current child column's programs, in one
 * four-column grid. initView reads the arguments into fields, and loadData asks
 * ProgramListPresenter for columnId and childColumnId. transformData keeps the labels and may move
 * childColumnId to the label the server marks as focused. A label event that names another child
 * column moves the focus flag, posts a LabelSelectEvent on RxBus and reloads.
 */
package com.selrito.androidtv.ui.fragment

import android.content.Context
import android.view.View
import app.ui.holder.ChildLabelFactory
import app.ui.holder.ProgramCardPresenter
import androidx.leanback.widget.Presenter
import com.selrito.androidtv.mvp.data.ChildLabel
import com.selrito.androidtv.mvp.data.Program
import com.selrito.androidtv.mvp.data.ProgramListData
import com.syvivel.sports.R
import common.RxBus
import event.LabelSelectEvent
import presenter.BasePresenter
import presenter.ProgramListPresenter

/**
 * A column's program list (the recommend tab too): the child column labels, then the programs of the
 * current child column. A label that takes the focus becomes the current child column.
 */
class ProgramListFragment : BaseFragment() {
    private var columnId: String? = null
    private var childColumnId: String? = null
    private var isRecommend = false
    /**
     * The labels of the last load, kept so onEvent can find and clear the focused one.
     */
    private var labels: List<ChildLabel> = emptyList()

    override fun getTitle(): String = getString(if (isRecommend) R.string.tab_recommend else R.string.title_program_list)

    override fun initView(context: Context) {
        columnId = arguments?.getString("column_id")
        childColumnId = arguments?.getString("child_column_id")
        isRecommend = arguments?.getBoolean("is_recommend") ?: false
        gridView?.setNumColumns(COLUMNS)
    }

    override fun loadData(is_network: Boolean, callback: (() -> Unit)?) {
        (getPresenter() as? ProgramListPresenter)?.loadData(columnId, childColumnId, callback)
    }

    override fun createPresenter(): BasePresenter = ProgramListPresenter()

    override fun createItemPresenter(item: Any?): Presenter? = when (item) {
        is ChildLabel -> ChildLabelFactory().setClickListener(this)
        is Program -> ProgramCardPresenter()
        else -> null
    }

    override fun transformData(data: Any?): Any? {
        if (data !is ProgramListData) return null
        labels = data.child_list.orEmpty()
        // The server's focused label wins; when none is marked, the id from the arguments or from
        // the last click stays. Example: labels a (focused) and b give childColumnId a.
        childColumnId = labels.find { it.focus_column }?.child_id ?: childColumnId
        return labels + data.program_list.orEmpty()
    }

    override fun onEvent(event: Any?) {
        super.onEvent(event)
        // An event for the current child column does nothing, so clicking the same label again
        // does not reload.
        if (event is ChildLabel && event.child_id != childColumnId) {
            val current = labels.find { it.focus_column }
            current?.focus_column = false
            event.focus_column = true
            childColumnId = event.child_id
            // The event carries the old label, null when none was focused, and the new one.
            RxBus.getInstance().post(LabelSelectEvent(current, event))
            loadData(true, null)
        }
    }

    companion object {
        private const val COLUMNS = 4

        /** The view id of the focused child column label; program cards go up to it. */
        var subColumnFocusId: Int = View.NO_ID
    }
}
