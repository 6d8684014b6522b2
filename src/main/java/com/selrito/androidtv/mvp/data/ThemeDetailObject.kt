package com.selrito.androidtv.mvp.data

/**
 * A tile of a topic page: OK on a small video (item_type "8": content its program, ext the video)
 * plays it on the page's card; other tiles open their item by type.
 */
data class ThemeDetailObject(
    val item_type: String? = null,
    val item_content: String? = null,
    val item_ext: String? = null,
    val name: String? = null,
    val nor_image: String? = null,
    val focus_image: String? = null,
    val is_default_focus: Int = 0,
    val hasSmallVideo: Boolean = false
)

/** A topic page of the server: its name, the card's cover and its tiles. */
data class TopicData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val topic_name: String? = null,
    val cover: String? = null,
    val item_list: List<ThemeDetailObject>? = null
)
