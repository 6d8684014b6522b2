package com.selrito.androidtv.mvp.data

/** A program of a teacher's list. */
data class TeacherProgram(
    val program_id: String? = null,
    val program_name: String? = null,
    val image_hori: String? = null,
    val pay_type: String? = null,
    val is_new: String? = null
)
