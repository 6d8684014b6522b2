package event

/** Selects the list item of that tag (the playing video). */
data class SelectEvent(val tag: String?)
