/*
 * A FrameLayout that adds only one nullable ItemClickListener field; it lays out and draws like
 * any FrameLayout.
 */
package com.selrito.androidtv.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import listener.ItemClickListener

/** A list tile's frame; it holds the listener of the page the tile belongs to while the tile is bound. */
class ListenerFocusLineFeedFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var presenterListener: ItemClickListener? = null
}
