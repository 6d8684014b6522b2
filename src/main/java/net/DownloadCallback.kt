/*
 * Reports one download's size, its percent progress, and then its finished file or its error.
 */
package net

import java.io.File

interface DownloadCallback {
    fun onStart(fileSize: Long)

    fun onProgress(progress: Int)

    fun onFinish(file: File)

    fun onError(errorInfo: String?)
}
