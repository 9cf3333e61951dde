/*
 * Decides whether a cover reported by the server must be downloaded, by checking it against the
 * cached cover rows.
 */
package org.normebex.messenger

import java.io.File
import org.normebex.ui.moment.db.dbmodel.CoverDM
import org.normebex.ui.moment.db.dbmodel.MomentFileDM

internal class CoverDownloadHandler(
    private val cover: List<CoverDM>,
    private val controller: MomentsProtoController,
    private val onSuccess: (File) -> Unit,
    private val onError: (Throwable) -> Unit
) : (MomentFileDM) -> Unit {

    override fun invoke(it: MomentFileDM) {
        // Only the first cached row is compared, so any later rows are ignored.
        val cachedCover = cover.firstOrNull()
        if (cachedCover != null) {
            // Download again only when the server cover differs from the cached one
            if (cachedCover.coverKey != it.fileKey) {
                controller.downloadFile(it, onSuccess, onError, CoverChangedNoOp, 2)
            }
        } else {
            // With no cached cover, the file is always downloaded, using the cover-missing
            // callback instead of the changed-cover one.
            controller.downloadFile(it, onSuccess, onError, CoverMissingNoOp, 2)
        }
    }
}
