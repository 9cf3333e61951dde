/*
 * Stored record for one file of a moment, plus the way to find its bytes on the device.
 * getFileIfExist first tries the name as an absolute local path, then the download cache. The
 * cache path comes from cacheFileOf, which builds it from fileKey and the extension of fileName
 * inside the app's moments directory.
 */
package org.normebex.ui.moment.db.dbmodel

import org.litepal.crud.LitePalSupport
import org.normebex.messenger.ApplicationLoader
import java.io.File

/** A file of a moment (type 1 picture, 2 video, 3 audio); fileKey is the id the server stores it under. */
class MomentFileDM() : LitePalSupport() {
    var id: Long = 0
    var region: String = ""
    var fileName: String = ""
    var fileSize: Long = 0
    var fileKey: String = ""
    var fileKeyHash: String = ""
    var thumbnailFileKey: String = ""
    var thumbKeyHash: String = ""
    var mid: Long = 0
    var uid: Int = 0
    var index: Int = 0
    var thumbnailSize: Long = 0
    var type: Int = 0
    var createTime: Long = 0
    var thCreateTime: Long = 0
    var height: Int = 0
    var width: Int = 0
    var videoDuration: Int = 0

    constructor(region: String, fileName: String, fileSize: Long, fileKey: String, fileKeyHash: String,
                thumbnailKey: String, thumbKeyHash: String, mid: Long, uid: Int, index: Int, thumbnailSize: Long,
                type: Int, createTime: Long, thCreateTime: Long, picHeight: Int, picWidth: Int,
                videoDuration: Int) : this() {
        this.region = region
        this.fileName = fileName
        this.fileSize = fileSize
        this.fileKey = fileKey
        this.fileKeyHash = fileKeyHash
        this.thumbnailFileKey = thumbnailKey
        this.thumbKeyHash = thumbKeyHash
        this.mid = mid
        this.uid = uid
        this.index = index
        this.thumbnailSize = thumbnailSize
        this.type = type
        this.createTime = createTime
        this.thCreateTime = thCreateTime
        this.height = picHeight
        this.width = picWidth
        this.videoDuration = videoDuration
    }

    fun isVideo(): Boolean = type == 2

    fun isAudio(): Boolean = type == 3

    /** Where the downloaded file is kept: its key, with the extension of its name. */
    fun getCacheFile(): File = cacheFileOf(fileKey, fileName)

    /** The local file when it is there: the path the name gives, else the downloaded copy. */
    fun getFileIfExist(): File? {
        // Only a name that starts with the separator counts as a local path; a plain name such as
        // photo.jpg goes straight to the cache check.
        if (fileName.startsWith(File.separator)) {
            val local = File(fileName)
            if (local.exists()) {
                return local
            }
        }
        // Without a key there is no cache name to look for.
        if (fileKey.isEmpty()) {
            return null
        }
        val cached = getCacheFile()
        return if (cached.exists()) cached else null
    }

    companion object {
        /**
         * Creates the directory if it is missing on every call, so callers can write into it
         * directly.
         */
        @JvmStatic
        fun cacheDir(): File = File(ApplicationLoader.getFilesDirectory(), "moments").apply { mkdirs() }

        @JvmStatic
        fun cacheFileOf(fileKey: String, fileName: String): File {
            val dot = fileName.lastIndexOf('.')
            // Keeps the extension only when the last dot is at most 6 characters from the end.
            // clip.mp4 gives .mp4 and img.jpeg gives .jpeg, but notes.backup12 gives none.
            val ext = if (dot >= 0 && fileName.length - dot <= 6) fileName.substring(dot) else ""
            // Every character other than a letter, digit, _ or - becomes _, so key a/b c with name
            // x.jpg maps to moments/a_b_c.jpg.
            return File(cacheDir(), fileKey.replace(Regex("[^A-Za-z0-9_-]"), "_") + ext)
        }
    }
}
