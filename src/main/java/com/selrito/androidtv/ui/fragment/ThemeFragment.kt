/*
 * Lists the themes in a three-column grid: ThemeListPresenter loads them, each ThemData item is
 * drawn by a ThemePresenter bound to this page's item host, and other item types get no presenter.
 */
package com.selrito.androidtv.ui.fragment

import android.content.Context
import app.ui.holder.ThemePresenter
import androidx.leanback.widget.Presenter
import com.selrito.androidtv.mvp.data.ThemData
import com.syvivel.sports.R
import presenter.BasePresenter
import presenter.ThemeListPresenter

/** The theme (app skin) page: OK on a theme keeps it. */
class ThemeFragment : BaseFragment() {

    override fun getTitle(): String = getString(R.string.theme_change)

    override fun initView(context: Context) {
        showTitle(getTitle())
        gridView?.setNumColumns(3)
    }

    /**
     * The theme list needs no id, only the callback.
     */
    override fun loadData(is_network: Boolean, callback: (() -> Unit)?) {
        (getPresenter() as? ThemeListPresenter)?.loadData(callback)
    }

    override fun createPresenter(): BasePresenter = ThemeListPresenter()

    override fun createItemPresenter(item: Any?): Presenter? = if (item is ThemData) ThemePresenter(getItemHost()) else null
}
