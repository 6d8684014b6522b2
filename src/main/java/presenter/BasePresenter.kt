/*
 * Gives each presenter a main-thread scope and a nullable view, so results are shown only while a
 * fragment is attached; detach cancels the scope for good.
 */
package presenter

import com.selrito.androidtv.ui.fragment.BaseFragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/** Base of the fragments' presenters: loads the data on its scope and hands it to the attached fragment. */
abstract class BasePresenter {
    protected val scope = MainScope()

    var view: BaseFragment? = null
        private set

    fun attach(view: BaseFragment) {
        this.view = view
    }

    /** The list's last row was reached: paged lists load their next page. */
    open fun loadMore() {}

    open fun detach() {
        view = null
        scope.cancel()
    }
}
