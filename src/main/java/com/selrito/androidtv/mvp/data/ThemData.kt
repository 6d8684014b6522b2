package com.selrito.androidtv.mvp.data

/** A theme (app skin) to pick: its style and thumbnail. */
data class ThemData(val theme_style: Int = 0, val thumb_img: String? = null)

/** The server's themes. */
data class ThemeListData(val return_code: String? = null, val return_msg: String? = null, val theme_list: List<ThemData>? = null)
