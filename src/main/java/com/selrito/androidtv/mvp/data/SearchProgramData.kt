/*
 * Mirrors a search answer whose rows sit one level down, in list.row.
 */
package com.selrito.androidtv.mvp.data

/** One page of the programs that match a search keyword. */
data class SearchProgramData(
    val return_code: String? = null,
    val return_msg: String? = null,
    val list: SearchList = SearchList()
) {
    /**
     * row defaults to null, so an answer without rows gives a non-null list whose row is null.
     */
    data class SearchList(val row: List<Row>? = null)

    /** A program found. */
    data class Row(val id: String? = null, val name: String? = null, val image: String? = null)
}
