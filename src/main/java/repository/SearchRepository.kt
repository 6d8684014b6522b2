/*
 * Runs a program search on the IO dispatcher and parses the server's JSON into SearchProgramData
 * with Gson; the caller awaits the returned Deferred. reportError passes failures on to
 * Api.handleError.
 */
package repository

import com.google.gson.Gson
import com.selrito.androidtv.mvp.data.SearchProgramData
import com.selrito.androidtv.util.HttpURL
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import net.Api
import net.Http

/** The program search of the content server (api/search_program). */
object SearchRepository {
    /** One page (from 1) of the programs whose name or spelling holds the keyword. */
    fun searchPrograms(keyword: String, page: Int, pageSize: Int): Deferred<SearchProgramData> =
        @Suppress("OPT_IN_USAGE")
        GlobalScope.async(Dispatchers.IO) {
            // Page and size go as text parameter values, for example page 2 of size 20 sends
            // page=2 and page_size=20.
            val params = mapOf("keyword" to keyword, "page" to page.toString(), "page_size" to pageSize.toString())
            Gson().fromJson(Http.get(HttpURL.SERVER_URL + "api/search_program", params), SearchProgramData::class.java)
        }

    fun reportError(e: Exception) = Api.handleError(e)
}
