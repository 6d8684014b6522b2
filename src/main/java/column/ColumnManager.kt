/*
 * Gives the recommend column's id as a fixed constant, with no lookup or server call.
 */
package column

/** The columns the app knows before asking the server. */
object ColumnManager {
    /** The recommend column, shown on the first tab. */
    private const val RECOMMEND_COLUMN_ID = 1

    fun getRecommendColumnId(): Int = RECOMMEND_COLUMN_ID
}
