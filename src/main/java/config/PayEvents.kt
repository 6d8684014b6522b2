/*
 * A single global listener slot: assigning replaces the previous listener, and null means nobody
 * hears the events.
 */
package config

/** Who wants to hear of the orders and payments of the order dialog. */
object PayEvents {
    interface Listener {
        fun onOrderCreated(orderSign: Any?)

        fun onResult(success: Boolean, data: Any?)
    }

    var listener: Listener? = null
}
