/*
 * Loads once per call on the presenter's scope. A failed or refused answer shows nothing, so the
 * local version and device rows appear only together with the server's rows.
 */
package presenter

import android.os.Build
import com.selrito.androidtv.BuildConfig
import com.selrito.androidtv.mvp.data.CurrentDevice
import com.selrito.androidtv.mvp.data.ServiceData
import com.syvivel.sports.R
import helper.StringResolver
import kotlinx.coroutines.launch
import net.Api

/** The service centre: the server's questions and answers and contact cards, then this app's version and device. */
class CustomerServicePresenter : BasePresenter() {
    fun loadData() {
        scope.launch {
            val data: ServiceData? = try {
                Api.getServiceCenter().await()
            } catch (e: Exception) {
                Api.handleError(e)
                null
            }
            // A code other than "0" leaves the view as it was.
            if (data != null && data.return_code == "0") {
                val rows = ArrayList<Any>()
                data.qa_list?.let { rows.addAll(it) }
                data.connect_list?.let { rows.addAll(it) }
                // The local rows always come last, after whatever lists the server sent, and
                // either of those lists may be missing.
                rows.add(CurrentDevice(null, StringResolver.getString(R.string.service_version), BuildConfig.VERSION_NAME))
                rows.add(CurrentDevice(null, StringResolver.getString(R.string.service_device), Build.MODEL))
                view?.showData(rows)
            }
        }
    }
}
