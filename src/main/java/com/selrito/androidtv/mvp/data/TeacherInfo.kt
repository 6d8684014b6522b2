package com.selrito.androidtv.mvp.data

/** The teacher of a program, shown on its detail page. */
data class TeacherInfo(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val image_5x_header: String? = null,
    val label_images: List<String>? = null
)
