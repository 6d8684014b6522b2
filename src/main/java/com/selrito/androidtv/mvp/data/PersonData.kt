package com.selrito.androidtv.mvp.data

/**
 * The server's answer to the person calls: the person page's data (user card, points, today's
 * sign-in, play history, favourites, favourite teachers), and what login, sign-in, binding and the
 * avatar change give back (token, sign_points, head_portrait).
 */
data class PersonData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val token: String? = null,
    val user_info: UserInfo? = null,
    val points: Int = 0,
    val is_sign: Int = 0,
    val sign_points: Int = 0,
    val head_portrait: String? = null,
    val play_list: List<Play>? = null,
    val favorite_list: List<Favorite>? = null,
    val teacher_list: List<FavoriteTeacher>? = null
)

/** The signed-in user; header_index is the portrait (1 to 6) the user picks. */
data class UserInfo(
    val user_name: String? = null,
    var nick_name: String? = null,
    val level: String? = null,
    val phone: String? = null,
    var head_portrait: String? = null,
    val label_images: List<String>? = null,
    var header_index: Int = 0
)

/** A program of the play history; id "0" is the "more" entry; the focus goes to a default-focus row. */
data class Play(
    val id: String? = null,
    val name: String? = null,
    val image_vert: String? = null,
    val from_column_id: String? = null,
    val isDefaultFocus: Boolean = false
)

/** A favourite program; id "0" is the "more" entry; the focus goes to a default-focus row. */
data class Favorite(
    val id: String? = null,
    val name: String? = null,
    val image_vert: String? = null,
    val image_hori: String? = null,
    val from_column_id: String? = null,
    val isDefaultFocus: Boolean = false
)

/** A teacher the user follows; id "0" is the "more" entry. */
class FavoriteTeacher(id: String = "", name: String? = null) : Teacher(id, name)

/** The login card; token tells which of its buttons was pressed ("1" register, "2" login). */
data class LoginData(var token: String? = null)

/** The sign-in tile: type -2 is the daily sign-in, isSign 1 once the user signed in today. */
data class SignInLocalData(val type: Int, val points: Int, val isSign: Int)
