package event

/** The user picked another portrait: its address. */
class HeadChangeEvent(val headPortrait: String?)
