package com.selrito.androidtv.mvp.data

/** A user with the same interests; umeng_event "find_classmate" leads to the classmates' page. */
data class CommonInterest(
    val id: String? = null,
    val nick_name: String? = null,
    val level: String? = null,
    val head_portrait: String? = null,
    val label_images: List<String>? = null,
    val umeng_event: String? = null
)
