/*
 * Data for one video of a program. isSelect is declared outside the constructor, so it is left out
 * of equals, hashCode, copy and toString.
 */
package com.selrito.androidtv.mvp.data

/** A video (episode) of a program; the free label marks the free videos of a paid program. */
data class Video(
    val id: String? = null,
    val name: String? = null,
    val position: String? = null,
    val video_img: String? = null,
    val disPlayFreeLabel: Boolean = false
) {
    /** The one playing; a SelectEvent with its tag selects it. */
    var isSelect = false

    val rxTag: String? get() = id
}
