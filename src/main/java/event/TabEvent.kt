package event

/** Asks the main screen to select the tab of that type. */
class TabEvent(val type: Int)
