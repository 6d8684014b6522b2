/*
 * Grid adapter for the search keyboard. Positions 0 to 25 hold A to Z and positions 26 to 35 hold
 * the digits 1 to 9 and then 0. Each bound cell shows its key and reports that string to the
 * single listener set through setOnKeyInputListener. A click made before any listener is set does
 * nothing.
 */
package com.selrito.androidtv.mvp.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvivel.sports.R

/** The search screen's on-screen keyboard: letters (for the spelling's initials) and digits. */
class SearchKeyAdapter : RecyclerView.Adapter<SearchKeyAdapter.KeyHolder>() {
    private val keys = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".map { it.toString() }
    private var listener: ((String) -> Unit)? = null

    fun setOnKeyInputListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    class KeyHolder(val key: TextView) : RecyclerView.ViewHolder(key)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyHolder =
        KeyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_key, parent, false) as TextView)

    override fun onBindViewHolder(holder: KeyHolder, position: Int) {
        holder.key.text = keys[position]
        holder.key.setOnClickListener { listener?.invoke(keys[position]) }
    }

    override fun getItemCount(): Int = keys.size

    /** Leaves the space (in dp) around each cell. */
    open class ItemDecoration(private val space: Int = 4) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Converts dp to pixels by the screen density. For example, the default 4 dp on a
            // density-2.0 screen gives 8 px on every side, so two neighbouring cells sit 16 px
            // apart.
            val px = (space * view.resources.displayMetrics.density).toInt()
            outRect.set(px, px, px, px)
        }
    }
}
