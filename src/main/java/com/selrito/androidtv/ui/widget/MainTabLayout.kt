/*
 * Builds a horizontal row of five tabs from tabList, inflates one view per tab, and keeps one tab
 * selected. Focus or a click on a tab runs select, which marks the tab through setCurrentType and
 * hands it to the listener through performTabSelected. The listener set by
 * setOnTabSelectedListener is told at once. addFocusables steers focus that arrives from outside
 * to the selected tab, and setPoint shows or hides a tab's red dot by its type.
 */
package com.selrito.androidtv.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.selrito.androidtv.ui.fragment.FindFragment
import com.selrito.androidtv.ui.fragment.PlazaFragment
import com.selrito.androidtv.ui.fragment.PersonFragment
import com.selrito.androidtv.ui.fragment.ProgramListFragment
import com.syvivel.sports.R

/**
 * The main screen's tab bar. A tab that takes the focus or a click becomes the selected one and is
 * reported to the listener; the person and message tabs carry red dots.
 */
class MainTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** A tab: its type (1 = recommend ... 4 = person), title and the class name of its fragment (blank: none yet). */
    class TabItem(val type: Int, val title: Int, val fragmentName: String) {
        var isSelected = false
        /**
         * Set in init when the tab's view is inflated; the layout writes the selected state to it
         * and reads it for focus and for the dots.
         */
        internal var view: View? = null
    }

    private val tabList = listOf(
        TabItem(1, R.string.tab_recommend, ProgramListFragment::class.java.name),
        TabItem(2, R.string.tab_plaza, PlazaFragment::class.java.name),
        TabItem(3, R.string.tab_find, FindFragment::class.java.name),
        TabItem(4, R.string.tab_mine, PersonFragment::class.java.name),
        TabItem(5, R.string.tab_message, "")
    )
    /**
     * Null until setOnTabSelectedListener runs; selections made before that are marked but
     * reported to no one.
     */
    private var listener: ((TabItem) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        for (tab in tabList) {
            val view = LayoutInflater.from(context).inflate(R.layout.main_tab_item, this, false)
            view.findViewById<TextView>(R.id.main_tab_title).setText(tab.title)
            // Moving the focus onto a tab selects it and reports it, so D-pad travel along the bar
            // needs no OK press.
            view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) select(tab) }
            view.setOnClickListener { select(tab) }
            // a tab without a page takes neither the focus nor the selection; its red dot still shows
            view.isFocusable = tab.fragmentName.isNotBlank()
            tab.view = view
            addView(view)
        }
        // The first tab starts selected; no listener is set yet, so nothing is reported here.
        setCurrentType(1)
    }

    private fun select(tab: TabItem) {
        setCurrentType(tab.type)
        performTabSelected(false)
    }

    /** Focus that comes from a page goes to the selected tab, so the shown page stays. */
    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        // Inside the bar the normal search runs; from outside only the selected tab is offered.
        // Example: leaving a page while the first tab is selected lands on tab 1, even when tab 3
        // lies nearer.
        if (hasFocus()) super.addFocusables(views, direction, focusableMode)
        else tabList.first { it.isSelected }.view?.addFocusables(views, direction, focusableMode)
    }

    fun getTabList(): List<TabItem> = tabList

    /**
     * first throws when no tab is selected; setCurrentType(1) in init and the guard in
     * setCurrentType keep one selected.
     */
    fun getCurrentType(): Int = tabList.first { it.isSelected }.type

    /** Marks the tab of that type as selected; an unknown type or a tab without a page leaves the selection. */
    fun setCurrentType(type: Int) {
        // Example: type 5 has a blank fragment name, so setCurrentType(5) returns here and the old
        // tab stays selected.
        if (tabList.none { it.type == type && it.fragmentName.isNotBlank() }) return
        for (tab in tabList) {
            tab.isSelected = tab.type == type
            tab.view?.isSelected = tab.isSelected
        }
    }

    /** Reports the selected tab to the listener; with focus, the tab also takes the focus. */
    fun performTabSelected(focus: Boolean) {
        val tab = tabList.first { it.isSelected }
        if (focus) tab.view?.requestFocus()
        listener?.invoke(tab)
    }

    /** The listener hears of the selected tab at once, so the first tab's page shows without a key press. */
    fun setOnTabSelectedListener(listener: (TabItem) -> Unit) {
        this.listener = listener
        performTabSelected(false)
    }

    fun setPersonPoint(show: Boolean) = setPoint(4, show)

    fun setMessagePoint(show: Boolean) = setPoint(5, show)

    private fun setPoint(type: Int, show: Boolean) {
        // first throws for a type that is not in tabList; both 4 and 5 are in it.
        tabList.first { it.type == type }.view?.findViewById<View>(R.id.main_tab_point)?.visibility = if (show) VISIBLE else GONE
    }
}
