/*
 * Copies the key, name and time of a server cover into two records: one is returned for
 * downloading, and the other is written to the local store.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.CoverDM
import org.normebex.ui.moment.db.dbmodel.MomentFileDM
import srv.schema.Schema

// Maps the server cover to a downloadable file and caches it as the user's cover
internal class CoverInfoToFile(
    private val uid: Int
) : (Schema.CoversInfo) -> MomentFileDM {

    override fun invoke(it: Schema.CoversInfo): MomentFileDM {
        val momentFileDM = MomentFileDM()
        momentFileDM.fileKey = it.getFileKey()
        momentFileDM.fileName = it.getFileName()
        momentFileDM.createTime = it.getFileTime()
        val coverDM = CoverDM()
        coverDM.uid = uid
        coverDM.coverKey = it.getFileKey()
        coverDM.fileName = it.getFileName()
        coverDM.createTime = it.getFileTime()
        // The row is matched by uid. The save runs before CoverDownloadHandler sees the file, but
        // that handler compares against the cover list loaded earlier, so this new row does not
        // suppress the download.
        coverDM.saveOrUpdate("uid = ?", uid.toString())
        return momentFileDM
    }
}
