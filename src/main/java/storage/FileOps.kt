/*
 * Deletes a file or a whole folder tree, discarding the Boolean result.
 */
package storage

import java.io.File

object FileOps {
    /** Deletes the file, or the folder with everything in it. */
    fun delete(file: File) {
        file.deleteRecursively()
    }
}
