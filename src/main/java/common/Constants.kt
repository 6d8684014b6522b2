/*
 * Gesture thresholds, in pixels, for the flings that switch the main screen's pages.
 */
package common

object Constants {
    /** Horizontal travel (px) a fling needs to switch the main screen's page. */
    const val X_MOVE_SLOP = 100

    /** Vertical travel (px) above which a fling does not switch the page. */
    const val Y_MOVE_SLOP = 100
}
