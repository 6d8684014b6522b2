package model

/** The detail page's player card: its cover until a video plays. */
data class VideoData(val coverUrl: String?)
