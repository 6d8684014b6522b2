/*
 * Data for the user's card page: the UserCard rows, the holder for the typed code, and the answer
 * that returns either a card list or a single card. is_used and over_time are var, so a row can be
 * updated in place.
 */
package com.selrito.androidtv.mvp.data

/** A card (coupon) of the user; is_used "1" once used, over_time once past time_finish. */
data class UserCard(
    val number: String? = null,
    val image: String? = null,
    val time_finish: String? = null,
    var is_used: String? = null,
    var over_time: Boolean = false
)

/** The card page's code input; input_content is the code typed. */
class UserCardInputData {
    var input_content: String? = null
}

/** The server's answer for the user's cards, a redeemed code and a used card. */
data class CardListData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val card_list: List<UserCard>? = null,
    val card: UserCard? = null
)
