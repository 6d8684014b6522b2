package theme

/** The theme (app skin) the user picked. */
data class ThemeEvent(val themeStyle: Int)
