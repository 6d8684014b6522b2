/*
 * Subclasses load a page number and set page and totalPage from the answer. Before any answer the
 * state is page 0 of 1, so loadMore then asks for page 1.
 */
package presenter

/** A list that the server gives page by page: the first page on load, the next one at the list's end. */
abstract class PagedPresenter : BasePresenter() {
    protected var page = 0
    protected var totalPage = 1

    @JvmOverloads
    fun loadData(is_network: Boolean = true, callback: (() -> Unit)? = null) {
        load(1, callback)
    }

    override fun loadMore() {
        if (page < totalPage) load(page + 1, null)
    }

    /** Loads that page (from 1); the first one replaces the list. */
    protected abstract fun load(next: Int, callback: (() -> Unit)?)
}
