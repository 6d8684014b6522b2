package event

/** An entry of a page's navigation row; target is the title of the page it opens (util.Launcher) or the main screen's tab type it leads to. */
data class NavigationItem(val title: String, val target: Int)
