package com.selrito.androidtv.mvp.data

/** A program card of a column's list. */
data class Program(
    val program_id: String? = null,
    val program_name: String? = null,
    val from_column_id: String? = null,
    val image_hori: String? = null,
    val image_vert: String? = null,
    val pay_type: String? = null,
    val is_new: String? = null,
    val is_horit: Boolean = false,
    val umeng_event: String? = null,
    val is_focus_sub_column: Boolean = false,
    val is_program_list_enter_focus: Boolean = false
)
