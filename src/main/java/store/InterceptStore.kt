/*
 * Serialises intercept and notice objects to JSON with Gson and stores each one under its own key
 * in the "intercept" preferences. Of these, only the exit intercept is read back here, parsed from
 * that same JSON.
 */
package store

import android.content.Context
import com.google.gson.Gson
import com.selrito.androidtv.mvp.data.EnterIntercept
import com.selrito.androidtv.mvp.data.ExitIntercept
import com.selrito.androidtv.mvp.data.Notice

/** Keeps the enter and exit intercepts and the notice of the last start-up; null clears one. */
class InterceptStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("intercept", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun setEnterIntercept(intercept: EnterIntercept?) = put("enter", intercept)

    fun setExitIntercept(intercept: ExitIntercept?) = put("exit", intercept)

    fun setNotice(notice: Notice?) = put("notice", notice)

    fun getExitIntercept(): ExitIntercept? = prefs.getString("exit", null)?.let { gson.fromJson(it, ExitIntercept::class.java) }

    private fun put(key: String, value: Any?) {
        // A null value stores null, which removes the key, so getExitIntercept then returns null.
        prefs.edit().putString(key, value?.let { gson.toJson(it) }).apply()
    }

    companion object {
        fun getInstance(context: Context) = InterceptStore(context.applicationContext)
    }
}
