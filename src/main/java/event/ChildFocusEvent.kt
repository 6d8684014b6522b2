package event

/** The program list's focused child column changed to the label view of that id. */
class ChildFocusEvent(val id: Int)
