/*
 * Supplies the shared list page of the new family: a layout with a title and a VerticalGridView
 * fed by one ArrayObjectAdapter. onViewCreated wires the grid, the D-pad UP handling and paging,
 * then calls initView, creates and attaches the presenter and calls loadData; onDestroyView
 * detaches it again. showData replaces the adapter's items through a diff, and checkLogin runs its
 * work only once a login through the host BaseActivity has succeeded.
 */
package com.selrito.androidtv.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView
import androidx.leanback.widget.Presenter
import com.selrito.androidtv.mvp.data.PersonData
import com.selrito.androidtv.ui.activity.BaseActivity
import com.syvivel.sports.R
import listener.ItemClickListener
import helper.StringResolver
import presenter.BasePresenter
import presenter.ResultObserver
import widget.ItemPresenterSelector

/**
 * Base of the new family's list screens: a leanback grid whose items get their list presenters from
 * createItemPresenter; the MVP presenter of createPresenter loads the data and hands it to showData.
 * Item clicks of the presenters that take this fragment as listener reach onEvent.
 */
abstract class BaseFragment : Fragment(), ItemClickListener {
    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is null while the fragment has no
     * view.
     */
    private var presenter: BasePresenter? = null
    /**
     * Lazy, so the subclass's createPresenterSelector runs on first use in onViewCreated, not
     * during construction; the adapter then lives as long as the fragment.
     */
    private val adapter by lazy { ArrayObjectAdapter(createPresenterSelector()) }
    protected var gridView: VerticalGridView? = null
    /**
     * 0 means the page is not shown as a tab, and then UP never asks for a tab.
     */
    private var tabIndex = 0

    abstract fun getTitle(): String

    abstract fun initView(context: Context)

    abstract fun loadData(is_network: Boolean, callback: (() -> Unit)?)

    abstract fun createPresenter(): BasePresenter?

    abstract fun createItemPresenter(item: Any?): Presenter?

    open fun createPresenterSelector(): ItemPresenterSelector = object : ItemPresenterSelector() {
        override fun getPresenter(item: Any?): Presenter? = createItemPresenter(item)
    }

    /** The data as list items; by default the data is the list. */
    open fun transformData(data: Any?): Any? = data

    open fun onEvent(event: Any?) {}

    /** Asks the main screen for the tab of that type; pages that are no tab ignore it. */
    open fun onTabSelected(index: Int) {}

    /** The type of the main screen's tab that shows this page. */
    fun setTabIndex(index: Int) {
        tabIndex = index
    }

    /** True when the fragment used the BACK key itself. */
    open fun onBackPressed(): Boolean = false

    fun getPresenter(): BasePresenter? = presenter

    /** Shows the page's title above its list (pages opened on their own). */
    fun showTitle(title: String) {
        // Does nothing before the view exists.
        view?.findViewById<TextView>(R.id.base_title)?.apply {
            text = title
            visibility = View.VISIBLE
        }
    }

    /**
     * Runs the callback when the user is logged in; otherwise opens the login page (isLogin false:
     * registration) and, after a login, hands the person data to the observer and runs the callback.
     */
    @JvmOverloads
    fun checkLogin(isLogin: Boolean = true, observer: ResultObserver<PersonData>? = null, callback: (() -> Unit)? = null) {
        // When logged in, the callback runs at once and the observer is not called.
        if (StringResolver.isLoggedIn()) {
            callback?.invoke()
            return
        }
        (activity as? BaseActivity)?.requestLogin(isLogin, object : ResultObserver<PersonData> {
            override fun onSuccess(t: PersonData) {
                observer?.onSuccess(t)
                callback?.invoke()
            }
        })
    }

    /** The focus tag of this fragment's items. */
    fun getItemHost(): String = javaClass.name

    /**
     * Item presenters that take this fragment as their listener route their clicks into onEvent.
     */
    override fun onItemClick(item: Any?) = onEvent(item)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_base, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        gridView = view.findViewById(R.id.base_grid)
        gridView?.adapter = ItemBridgeAdapter(adapter)
        // UP from the page's first row asks for the page's own tab; a page that keeps the focus lets the key move it up
        gridView?.setOnKeyInterceptListener { event ->
            val focused = gridView?.findFocus()
            // Only the key-down of UP counts, so the release of the same press does not ask again.
            val up = event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP
            val next = focused?.focusSearch(View.FOCUS_UP)
            // For example, with tabIndex 2 and the focus on the first row, the search upward
            // returns the same view or one outside the grid, so the page asks for tab 2.
            if (up && tabIndex != 0 && focused != null && (next === focused || !isInGrid(next))) {
                onTabSelected(tabIndex)
                // The key is consumed only if onTabSelected took the focus out of the grid;
                // otherwise it goes on and moves the focus up as usual.
                gridView?.hasFocus() == false
            } else false
        }
        // reaching the last row asks the presenter for the list's next page
        gridView?.setOnChildSelectedListener { _, _, position, _ -> if (position == adapter.size() - 1) presenter?.loadMore() }
        // initView runs before the presenter exists and loadData runs after attach, so a
        // subclass's loadData can reach it through getPresenter.
        initView(view.context)
        presenter = createPresenter()?.also { it.attach(this) }
        loadData(true, null)
    }

    /**
     * Walks up the parent chain; a null view or one outside the grid gives false.
     */
    private fun isInGrid(view: View?): Boolean {
        var parent = view?.parent
        while (parent != null && parent !== gridView) parent = parent.parent
        return parent != null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached with the view, since the view holds the grid that receives the data.
        presenter?.detach()
        presenter = null
        gridView = null
    }

    /** Shows the loaded data; items equal to the shown ones keep their views. */
    fun showData(data: Any?) {
        // A result that is not a List after transformData leaves the shown items as they were.
        val items = transformData(data) as? List<*> ?: return
        adapter.setItems(items, object : DiffCallback<Any>() {
            // Both checks use equals, so an item whose equals result changes counts as a new row
            // and gets a new view.
            override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem

            override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
        })
    }
}
