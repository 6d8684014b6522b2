package net

import com.google.gson.Gson
import com.selrito.androidtv.mvp.data.EnterAppData
import com.selrito.androidtv.mvp.data.FindData
import com.selrito.androidtv.mvp.data.PlazaData
import com.selrito.androidtv.mvp.data.ProgramListData
import com.selrito.androidtv.util.HttpURL
import common.Logger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import manager.Tokens

/** The new family's calls to the content server (paths under api/ of HttpURL.SERVER_URL). */
object Api {
    private val gson = Gson()

    private fun <T> call(path: String, params: Map<String, String?>, type: Class<T>): Deferred<T> =
        @Suppress("OPT_IN_USAGE")
        GlobalScope.async(Dispatchers.IO) {
            gson.fromJson(Http.get(HttpURL.SERVER_URL + "api/" + path, params), type)
        }

    /** Start-up data; the server checks the stored token. */
    fun getEnterAppData(): Deferred<EnterAppData> =
        call("enter_app_data", mapOf("token" to Tokens.getToken()), EnterAppData::class.java)

    /** A column's child labels and the programs of its child column. */
    fun getProgramList(columnId: String?, childColumnId: String?): Deferred<ProgramListData> =
        call("program_list", mapOf("column_id" to columnId, "child_column_id" to childColumnId), ProgramListData::class.java)

    /** The plaza's head tiles and recommended programs. */
    fun getPlazaData(): Deferred<PlazaData> = call("plaza_list", emptyMap(), PlazaData::class.java)

    /** The find page's classmates. */
    fun getFindData(): Deferred<FindData> = call("find_list", emptyMap(), FindData::class.java)

    fun handleError(e: Exception) {
        Logger.error("Api", e.toString())
    }
}
