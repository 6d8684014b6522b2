package com.selrito.androidtv.mvp.data

/** A recommended program tile of the plaza: its rank badge (0: none), cover images and program ("0": the home page). */
data class Recommend(
    val program_id: String? = null,
    val top_label: Int = 0,
    val image_hori: String? = null,
    val image_vert: String? = null
)
