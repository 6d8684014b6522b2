package model

/** The user's points total as the server now gives it. */
class PointsTotalEvent(val points: Int)
