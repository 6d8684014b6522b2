/*
 * Kotlin extensions for the TV screens' views and contexts: visibility shortcuts, focus and click
 * setup, colour lookup and a scale animation driven by focus.
 */
package com.selrito.androidtv.utils

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.StateListAnimator
import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun View.hide() {
    // INVISIBLE keeps the view's space in the layout, while gone() releases it.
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

/** The view grows while it has the focus (a state animator, so its focus listener stays free). */
fun View?.setupFocusScale(scale: Float = 1.1f) {
    val view = this ?: return
    fun scaleTo(size: Float) = ObjectAnimator.ofPropertyValuesHolder(
        view, PropertyValuesHolder.ofFloat(View.SCALE_X, size), PropertyValuesHolder.ofFloat(View.SCALE_Y, size)
    ).setDuration(150)
    // A StateListAnimator runs the first entry whose states match, so the focused entry must come
    // before the empty set, which matches every state. E.g. the default 1.1 grows a focused view
    // by a tenth over 150 ms and shrinks it back when focus leaves.
    view.stateListAnimator = StateListAnimator().apply {
        addState(intArrayOf(android.R.attr.state_focused), scaleTo(scale))
        addState(intArrayOf(), scaleTo(1f))
    }
}
