/*
 * Copies bytes from a file or stream into a file through a 1 KB buffer, deletes files and
 * directory trees, and totals the byte size of files and directory trees. Both size and deletion
 * recurse into directories, visiting children before acting on the parent.
 */
package app.files

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

object FileUtils {

    fun copyFile(fromFile: File, toFile: File) {
        var input = FileInputStream(fromFile)
        var out = FileOutputStream(toFile)
        var buffer = ByteArray(1024)
        var len = 0
        // The lambda stores the read count in len and returns it, so the loop stops at end of
        // stream (-1), and each pass writes only the bytes actually read; a 2500-byte file is
        // written as 1024, 1024 and 452.
        while ({len = input.read(buffer); len}() != -1) {
            out.write(buffer, 0, len)
        }
        input.close()
        out.close()
    }

    fun copyStream(ins: InputStream, toFile: File) {
        var out = FileOutputStream(toFile)
        var buffer = ByteArray(1024)
        var len = 0
        while ({len = ins.read(buffer); len}() != -1) {
            out.write(buffer, 0, len)
        }
        // The caller's stream is closed here as well, so it cannot be read again after the copy.
        ins.close()
        out.close()
    }

    /**
     * Adds up the lengths of all regular files beneath a directory; a path that does not exist
     * counts as 0.
     */
    private fun sizeOf(file: File): Long {
        var count: Long = 0
        if (file.exists()) {
            if (file.isDirectory) {
                for (child in file.listFiles()) {
                    count += sizeOf(child)
                }
            } else {
                count = file.length()
            }
        }
        return count
    }

    fun deleteAll(files: List<File>): Boolean {
        for (path in files) {
            deleteRecursively(path)
        }
        // The result is true whatever each delete reported, because the return values of delete
        // are not collected.
        return true
    }

    fun sizeOfAll(files: List<File>): Long {
        var count: Long = 0
        for (path in files) {
            count += sizeOf(path)
        }
        return count
    }

    fun deleteRecursively(dir: File) {
        if (dir.isDirectory) {
            for (child in dir.list()) {
                deleteRecursively(File(dir, child))
            }
        }
        // Children go first because File.delete does not remove a directory that still has
        // entries.
        dir.delete()
    }
}
