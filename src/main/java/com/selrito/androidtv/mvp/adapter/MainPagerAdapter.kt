/*
 * Feeds a ViewPager2 from a fixed list of fragments that are already built. createFragment hands
 * back the list's own instance rather than a new one. getFragment looks one up by position and
 * returns null for a negative index or one at or past the list's size.
 */
package com.selrito.androidtv.mvp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The main screen's pages: one tab fragment each. */
class MainPagerAdapter(activity: FragmentActivity, private val list: ArrayList<Fragment>) : FragmentStateAdapter(activity) {

    fun getFragment(position: Int): Fragment? = list.getOrNull(position)

    override fun createFragment(position: Int): Fragment = list[position]

    override fun getItemCount(): Int = list.size

    /** The pager itself takes no focus: DOWN from a tab goes to its page's first item. */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.isFocusable = false
    }
}
