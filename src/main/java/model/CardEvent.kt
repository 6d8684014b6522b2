package model

import com.selrito.androidtv.mvp.data.UserCard

/** The card as it now stands (used). */
data class CardEvent(val card: UserCard)
