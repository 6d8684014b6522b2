/*
 * onSuccess must be implemented; onNext does nothing and onError only logs, unless an implementer
 * overrides them.
 */
package presenter

import common.Logger

/** Receives the result of a request or a page (the login page's person data). */
interface ResultObserver<T> {
    fun onSuccess(t: T)

    fun onNext(t: T) {}

    fun onError(e: Throwable) {
        Logger.error("ResultObserver", e.toString())
    }
}
