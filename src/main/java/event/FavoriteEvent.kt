package event

/** The user now follows (1) or no longer follows (0) the teacher shown. */
data class FavoriteEvent(val favoriteState: Int)
