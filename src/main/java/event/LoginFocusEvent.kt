package event

/** Asks the person page's login card to take the focus. */
class LoginFocusEvent
