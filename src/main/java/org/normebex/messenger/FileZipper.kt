package org.normebex.messenger

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Packs files into a zip in the background and hands the zip, or null on failure, to the callback. */
class FileZipper {

    /** Packs the files of the folder into folder.zip beside it. */
    fun zipFolder(folderPath: String, callback: (File?) -> Unit) {
        val files = File(folderPath).listFiles { file -> file.isFile }?.toList() ?: emptyList()
        zipFiles("$folderPath.zip", files, callback)
    }

    fun zipFiles(zipPath: String, files: List<File>, callback: (File?) -> Unit) {
        Utilities.globalQueue.postRunnable {
            callback(if (files.isEmpty()) null else zip(File(zipPath), files))
        }
    }

    private fun zip(target: File, files: List<File>): File? = try {
        target.parentFile?.mkdirs()
        ZipOutputStream(FileOutputStream(target)).use { out ->
            for (file in files) {
                if (!file.isFile) continue
                out.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        target
    } catch (e: Exception) {
        FileLog.e(e)
        null
    }
}
