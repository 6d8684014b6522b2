package multiscreen

/** A screen of the multi-screen page that this TV can play to or take programs from. */
data class ScreenDevice(val name: String? = null, val type: String? = null)

/** The server's screens of the multi-screen page. */
data class ScreenData(val return_code: String? = null, val return_msg: String? = null, val screen_list: List<ScreenDevice>? = null)
