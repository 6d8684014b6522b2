/*
 * Runs blocking GETs on the caller's thread and downloads on a new thread of their own. Only
 * downloads return to the main thread, and they do so through one main-looper Handler for every
 * callback.
 */
package net

import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/** HTTP for the new family: GET requests and file downloads. */
object Http {
    /**
     * Posts keep their order on the main looper, so onStart comes before any onProgress, and those
     * come before onFinish or onError.
     */
    private val main = Handler(Looper.getMainLooper())

    /** GETs the URL with the parameters in its query and returns the body; a status other than 200 throws. */
    fun get(url: String, params: Map<String, String?>): String {
        // Each value is URL-encoded as UTF-8, with null sent as empty, while keys are sent as
        // given; page to 2 and token to null give page=2&token=.
        val query = params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value ?: "", "UTF-8") }
        // An empty map leaves the URL unchanged, with no question mark.
        val connection = URL(if (query.isEmpty()) url else "$url?$query").openConnection() as HttpURLConnection
        try {
            // Reading responseCode sends the request, and any status other than 200, 204 included,
            // throws.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw java.io.IOException("HTTP ${connection.responseCode}: $url")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Disconnects both after a read and after the throw.
            connection.disconnect()
        }
    }

    /** Downloads the URL into the target file in the background; the callback runs on the main thread. */
    fun downloadFile(url: String, target: File, cb: DownloadCallback) {
        thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw java.io.IOException("HTTP ${connection.responseCode}: $url")
                }
                // This is -1 when the server sends no length, and then onProgress never fires.
                val size = connection.contentLengthLong
                main.post { cb.onStart(size) }
                target.parentFile?.mkdirs()
                // Bytes are written to a .part file beside the target, which takes the target's
                // name only after the stream ends.
                val part = File(target.path + ".part")
                connection.inputStream.use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var done = 0L
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            if (size > 0) {
                                // The percent of bytes so far, so 500 of 2000 gives 25; there is
                                // one post per read, so the same percent can repeat.
                                val progress = (done * 100 / size).toInt()
                                main.post { cb.onProgress(progress) }
                            }
                        }
                    }
                }
                connection.disconnect()
                part.renameTo(target)
                main.post { cb.onFinish(target) }
            } catch (e: Exception) {
                // Any failure, the non-200 throw included, reaches the callback as the exception's
                // text, and nothing is thrown from the thread.
                main.post { cb.onError(e.toString()) }
            }
        }
    }
}
