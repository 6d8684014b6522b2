package com.selrito.androidtv.mvp.data

/** The plaza page: the head tiles, then the recommended programs. */
data class PlazaData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val head_list: List<Recommend>? = null,
    val recommend_list: List<Recommend>? = null
)
