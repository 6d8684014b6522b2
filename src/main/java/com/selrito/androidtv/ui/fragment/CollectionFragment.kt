/*
 * One page class serves both the favourites and the play history, chosen by the FAVORITES
 * argument, which sets the title and the mode of CollectionPresenter. Favorite and Play rows share
 * CollectionMenuPresenter, and the rows' events go to the presenter's delete.
 */
package com.selrito.androidtv.ui.fragment

import android.content.Context
import app.ui.holder.CollectionMenuPresenter
import androidx.leanback.widget.Presenter
import com.selrito.androidtv.mvp.data.Favorite
import com.selrito.androidtv.mvp.data.Play
import com.syvivel.sports.R
import presenter.BasePresenter
import presenter.CollectionPresenter

/** The user's favourites (arg favorites true) or play history: each row is watched or deleted. */
class CollectionFragment : BaseFragment() {
    /**
     * Read from the arguments on every access; without arguments the page shows the play history.
     */
    private val favorites get() = arguments?.getBoolean(FAVORITES) ?: false

    override fun getTitle(): String = getString(if (favorites) R.string.person_menu_favorite else R.string.play_history)

    override fun initView(context: Context) {
        showTitle(getTitle())
    }

    override fun loadData(is_network: Boolean, callback: (() -> Unit)?) {
        (getPresenter() as? CollectionPresenter)?.loadData(callback)
    }

    override fun createPresenter(): BasePresenter = CollectionPresenter(favorites)

    /**
     * Items of any other type get a null presenter.
     */
    override fun createItemPresenter(item: Any?): Presenter? =
        if (item is Favorite || item is Play) CollectionMenuPresenter(getItemHost()).setClickListener(this) else null

    /** The delete action hands its row here. */
    override fun onEvent(event: Any?) {
        // Every event reaching onEvent is passed to delete together with its row.
        super.onEvent(event)
        (getPresenter() as? CollectionPresenter)?.delete(event)
    }

    companion object {
        /**
         * Argument key, e.g. passed in the args of PageActivity.open.
         */
        const val FAVORITES = "favorites"
    }
}
