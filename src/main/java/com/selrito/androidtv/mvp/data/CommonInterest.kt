package com.selrito.androidtv.mvp.data

/** A classmate card: nickname, level, head portrait, label images; umeng_event names its source and page. */
data class CommonInterest(
    val id: String? = null,
    val nick_name: String? = null,
    val level: String? = null,
    val head_portrait: String? = null,
    val label_images: List<String>? = null,
    val umeng_event: String? = null
)
