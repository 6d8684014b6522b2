package com.selrito.androidtv.mvp.data

/** A child column of the program list, shown as a label image; focus_column marks the current one. */
data class ChildLabel(
    val child_id: String = "",
    val img_nor: String? = null,
    val img_cur: String? = null,
    var focus_column: Boolean = false
)
