/*
 * Lists the followed teachers in a two-column grid: PersonPresenter loads the person data,
 * transformData keeps only its teacher_list, and each Teacher item is drawn by a
 * TeacherCircleFactory bound to this page's item host, while items of any other type get no
 * presenter.
 */
package com.selrito.androidtv.ui.fragment

import android.content.Context
import app.ui.holder.TeacherCircleFactory
import androidx.leanback.widget.Presenter
import com.selrito.androidtv.mvp.data.PersonData
import com.selrito.androidtv.mvp.data.Teacher
import com.syvivel.sports.R
import presenter.BasePresenter
import presenter.PersonPresenter

/** All the teachers the user follows (the person tab's "more" teachers entry); OK opens a teacher. */
class FavoriteTeachersFragment : BaseFragment() {

    override fun getTitle(): String = getString(R.string.favorite_teachers)

    override fun initView(context: Context) {
        showTitle(getTitle())
        // The safe call skips the column count when the grid view is not there yet.
        gridView?.setNumColumns(2)
    }

    override fun loadData(is_network: Boolean, callback: (() -> Unit)?) {
        (getPresenter() as? PersonPresenter)?.loadData(is_network, callback)
    }

    override fun createPresenter(): BasePresenter = PersonPresenter()

    override fun createItemPresenter(item: Any?): Presenter? = if (item is Teacher) TeacherCircleFactory(getItemHost()) else null

    override fun transformData(data: Any?): Any? = (data as? PersonData)?.teacher_list
}
