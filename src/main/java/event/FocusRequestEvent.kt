package event

/** Asks the person page's user card to take the focus. */
class FocusRequestEvent
