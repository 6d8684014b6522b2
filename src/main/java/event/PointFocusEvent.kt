package event

/** Asks the bean history's row of that index to take the focus. */
class PointFocusEvent(val index: Int)
