package com.selrito.androidtv.mvp.data

/** A program related to the one shown. */
data class RelatedProgram(val id: String? = null, val name: String? = null, val image_vert: String? = null, val from_column_id: String? = null)
