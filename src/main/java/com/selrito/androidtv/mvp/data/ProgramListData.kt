package com.selrito.androidtv.mvp.data

/** A column's child labels and the programs of its current child column. */
data class ProgramListData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val child_list: List<ChildLabel>? = null,
    val program_list: List<Program>? = null
)
