/*
 * Shows one teacher. TeacherPresenter loads the teacher by the teacher_id argument, and the
 * TeacherDetailData item is drawn by TeacherDetailPresenter with this page as its click listener.
 * That click arrives in onEvent, which follows the teacher through TeacherPresenter.follow once
 * checkLogin lets it run.
 */
package com.selrito.androidtv.ui.fragment

import android.content.Context
import app.ui.holder.TeacherDetailPresenter
import androidx.leanback.widget.Presenter
import com.selrito.androidtv.mvp.data.TeacherDetailData
import com.syvivel.sports.R
import presenter.BasePresenter
import presenter.TeacherPresenter

/** A teacher's page (arg teacher_id): the teacher, the follow button, the teacher's programs. */
class TeacherDetailFragment : BaseFragment() {

    override fun getTitle(): String = getString(R.string.teacher_detail)

    override fun initView(context: Context) {
        showTitle(getTitle())
    }

    /**
     * A missing argument passes null to the presenter.
     */
    override fun loadData(is_network: Boolean, callback: (() -> Unit)?) {
        (getPresenter() as? TeacherPresenter)?.loadData(arguments?.getString(TEACHER_ID), callback)
    }

    override fun createPresenter(): BasePresenter = TeacherPresenter()

    /**
     * Any other item type gets no presenter.
     */
    override fun createItemPresenter(item: Any?): Presenter? =
        if (item is TeacherDetailData) TeacherDetailPresenter(getItemHost()).setClickListener(this) else null

    /** The follow button: a logged-out user logs in first. */
    override fun onEvent(event: Any?) {
        super.onEvent(event)
        if (event is TeacherDetailData) checkLogin { (getPresenter() as? TeacherPresenter)?.follow(event) }
    }

    companion object {
        const val TEACHER_ID = "teacher_id"
    }
}
