package com.selrito.androidtv.utils

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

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

fun View.gone() {
    visibility = View.GONE
}

/** Lets the D-pad focus reach the view. */
fun View.enableFocus() {
    isFocusable = true
}

fun Context.colorOf(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)
