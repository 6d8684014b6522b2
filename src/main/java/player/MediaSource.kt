package player

/** What the player plays: the clip's address and its title. */
class MediaSource(val url: String, val title: String)
