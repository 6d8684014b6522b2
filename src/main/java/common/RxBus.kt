/*
 * A process-wide publish/subscribe bus over RxJava. It has one eagerly created instance, filters
 * events to each subscriber by class, and stops delivery through the returned Subscription.
 */
package common

import rx.Subscription
import rx.functions.Action1
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/** The app's event bus: posted events reach the subscribers of their class on the poster's thread. */
class RxBus private constructor() {
    /**
     * The serialized wrapper lets several threads post at once; the publish subject passes on only
     * events posted after a subscription starts, so nothing is replayed.
     */
    private val bus = SerializedSubject(PublishSubject.create<Any>())

    fun post(event: Any) {
        bus.onNext(event)
    }

    /**
     * ofType also passes instances of subclasses of the requested class.
     */
    fun <T> subscribe(type: Class<T>, action: Action1<T>): Subscription = bus.ofType(type).subscribe(action)

    fun unsubscribe(subscription: Subscription?) {
        subscription?.unsubscribe()
    }

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun getInstance(): RxBus = instance
    }
}
