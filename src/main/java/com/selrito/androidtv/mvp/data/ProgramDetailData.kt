package com.selrito.androidtv.mvp.data

/**
 * The server's answer for a program's detail page (its videos, teacher and related programs) and for
 * playing one of its videos (url; return_code "3" while the video is not bought).
 */
data class ProgramDetailData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val program_id: String? = null,
    val program_name: String? = null,
    val from_column_id: String? = null,
    val image_hori: String? = null,
    val video_list: List<Video>? = null,
    val teacher_info: TeacherInfo? = null,
    val related_list: List<RelatedProgram>? = null,
    val url: String? = null
)
