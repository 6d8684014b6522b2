package event

/** A function tile of a page: the action id tells the page what to do (-5 = check for a new version). */
data class ActionItem(val actionId: Int, val title: String)
