/*
 * Initialises the utility library's Utils with the activity's application, not with the activity
 * itself.
 */
package startup

import android.app.Activity
import com.blankj.utilcode.util.Utils

/** Sets up the libraries the app uses, once the first screen starts. */
object StartupManager {
    fun init(activity: Activity) {
        Utils.init(activity.application)
    }
}
