/*
 * Holds two blocking file helpers: a buffered stream copy and a depth-first delete that removes
 * the contents of a directory before the directory itself.
 */
package app.fileutil

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtils {

    fun copyFile(fromFile: File, toFile: File) {
        // Both streams are closed, also when a read or write fails.
        FileInputStream(fromFile).use { from ->
            FileOutputStream(toFile).use { to ->
                val buf = ByteArray(1024)
                var c: Int
                // read returns the byte count, or -1 at end of stream, so only c bytes are
                // written; a 2500-byte file is copied as 1024, 1024 and 452 bytes.
                while (from.read(buf).also { c = it } != -1) {
                    to.write(buf, 0, c)
                }
            }
        }
    }

    /**
     * 递归删除目录或文件，删除之前判断该文件是否为目录，如果是，递归删除该文件夹下面的子目录及文件
     *
     * @param dir File
     * @return boolean
     */
    fun deleteRecursively(dir: File): Boolean {
        // Children go first because delete fails on a non-empty directory; the first failure stops
        // the walk, and entries already removed stay removed.
        if (dir.isDirectory) {
            for (fileName in dir.list()!!) {
                val success = deleteRecursively(File(dir, fileName))
                if (!success) {
                    return false
                }
            }
        }
        return dir.delete()
    }
}
