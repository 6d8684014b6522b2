package model

/** A sign-in happened: signStatus 1 once signed in today, points it earned. */
class SignEvent(val signStatus: Int, val points: Int)
