package com.selrito.androidtv.mvp.data

/** The find page: classmates to meet. */
data class FindData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val classmate_list: List<CommonInterest>? = null
)
