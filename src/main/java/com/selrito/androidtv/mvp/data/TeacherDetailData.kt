package com.selrito.androidtv.mvp.data

/** A teacher's page: the teacher, whether the user follows (1) the teacher, the teacher's programs. */
data class TeacherDetailData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val teacher_base_info: TeacherBaseInfo? = null,
    var is_favorite_teacher: Int = 0,
    val program_list: List<TeacherProgram>? = null
)

/** The teacher shown on the teacher's page. */
data class TeacherBaseInfo(
    val id: String? = null,
    val name: String? = null,
    val image_5x_bg: String = "",
    val label_images: List<String>? = null,
    val description: String? = null
)
