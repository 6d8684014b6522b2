package com.selrito.androidtv.utils

import android.view.View

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.visible() = show()

/** Lets the view take the focus and clicks. */
fun View.setupClickable() {
    isFocusable = true
    isClickable = true
}
