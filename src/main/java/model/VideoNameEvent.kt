package model

/** The name of the video that now plays. */
data class VideoNameEvent(val videoName: String?)
