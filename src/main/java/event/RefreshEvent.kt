package event

/** Asks the person page to reload its data (the user's profile changed). */
class RefreshEvent
