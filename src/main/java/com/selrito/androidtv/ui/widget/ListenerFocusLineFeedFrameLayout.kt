package com.selrito.androidtv.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import listener.ItemClickListener

/** The frame of a list card; it holds the listener of the presenter that bound the card. */
class ListenerFocusLineFeedFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var presenterListener: ItemClickListener? = null
}
