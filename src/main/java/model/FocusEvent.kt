package model

/** Asks the program list's entry card to take the focus. */
class FocusEvent(val isRequestFocus: Boolean)
