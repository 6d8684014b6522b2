package com.selrito.androidtv.mvp.data

/** A teacher's card; id "0" (or empty) is the "more teachers" entry. */
open class Teacher(
    val id: String = "",
    val name: String? = null,
    val img_header: String? = null,
    val label_images: List<String>? = null,
    val isDefaultTeacher: Boolean = false
)
