/*
 * Returns the path of the app's private files directory, taken from the application object.
 */
package storage

import com.selrito.androidtv.App

/** Where the app keeps its files. */
object StoragePaths {
    fun getAppDataPath(): String = App.getInstance().filesDir.path
}
