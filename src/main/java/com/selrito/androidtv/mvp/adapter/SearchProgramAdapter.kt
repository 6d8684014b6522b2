/*
 * Keeps one growing list of search rows behind a RecyclerView. setData swaps in a new search's
 * rows, append adds the next page after them, and clear empties the list. Each bound row loads its
 * image through ImageLoader and reports clicks with its own Row.
 */
package com.selrito.androidtv.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrito.androidtv.mvp.data.SearchProgramData.Row
import com.syvivel.sports.R
import util.ImageLoader

/** The programs found; showing the last one asks for the next page. */
class SearchProgramAdapter : RecyclerView.Adapter<SearchProgramAdapter.ProgramHolder>() {
    private val rows = ArrayList<Row>()
    private var programClick: ((Row) -> Unit)? = null
    private var scrollEnd: (() -> Unit)? = null

    fun setOnProgramClickListener(listener: (Row) -> Unit) {
        programClick = listener
    }

    fun setOnScrollEndListener(listener: () -> Unit) {
        scrollEnd = listener
    }

    fun setData(list: List<Row>) {
        rows.clear()
        rows.addAll(list)
        notifyDataSetChanged()
    }

    fun append(list: List<Row>) {
        // The start index is taken before adding. With 20 rows and a page of 10, positions 20 to
        // 29 are announced as inserted, so the earlier rows are not rebound.
        val start = rows.size
        rows.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun clear() {
        rows.clear()
        notifyDataSetChanged()
    }

    class ProgramHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.search_program_image)
        val name: TextView = view.findViewById(R.id.search_program_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramHolder =
        ProgramHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_program, parent, false))

    override fun onBindViewHolder(holder: ProgramHolder, position: Int) {
        val row = rows[position]
        holder.name.text = row.name
        ImageLoader.loadImage(holder.image, row.image)
        holder.itemView.setOnClickListener { programClick?.invoke(row) }
        // This fires on every bind of the last position, so a rebind of that row calls the
        // listener again. An append moves the last position forward.
        if (position == rows.size - 1) scrollEnd?.invoke()
    }

    override fun getItemCount(): Int = rows.size

    class ItemDecoration : SearchKeyAdapter.ItemDecoration(8)
}
