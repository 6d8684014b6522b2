package event

/** Shows or hides a red dot of the tab bar: type 3 = person, 4 = messages. */
class PointEvent(val type: Int, val show: Boolean)
