/*
 * Loads a user's cover from the cached rows first, then asks the server unless the cached key is
 * empty. The server reply passes through CoverQueryCall, then CoverInfoToFile, which stores it,
 * then CoverDownloadHandler, which downloads it only if its key differs from the cached one. Query
 * errors go to CoverQueryErrorHandler. The shared fileInfo object is overwritten with the cached
 * values before the cached download starts.
 */
package org.normebex.messenger

import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import org.normebex.ui.moment.db.dbmodel.CoverDM
import org.normebex.ui.moment.db.dbmodel.MomentFileDM
import org.normebex.ui.moment.util.NetworkUtils
import srv.operating.Operating

internal class CoverLoader(
    private val controller: MomentsProtoController,
    private val uid: Int,
    private val fileInfo: MomentFileDM,
    private val onError: (Throwable) -> Unit,
    private val onSuccess: (File) -> Unit,
    private val cover: List<CoverDM>
) : (List<CoverDM>) -> Unit {

    /**
     * Uses the constructor's cover list rather than the list passed to invoke, so later
     * comparisons are made against that list.
     */
    private fun queryCoverFromServer(
        uid: Int,
        controller: MomentsProtoController,
        cover: List<CoverDM>,
        onSuccess: (File) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val req = Operating.CoverReq.newBuilder()
        req.setUid(uid)
        // When the network is unavailable, nothing is sent and no error callback fires; the caller
        // keeps only the cached download.
        if (NetworkUtils.isNetworkAvailable(ApplicationLoader.Companion.getAppContext())) {
            // The call runs on the blocking stub, and its result is mapped and saved before
            // delivery moves to the main thread.
            controller.withStub(controller.operatingStub)
                .map(CoverQueryCall(req))
                .map(CoverInfoToFile(uid))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(MomentsProtoController.createRequestFunction(controller))
                .subscribe(
                    CoverDownloadHandler(cover, controller, onSuccess, onError),
                    CoverQueryErrorHandler(cover, onError, controller)
                )
        }
    }

    override fun invoke(it: List<CoverDM>) {
        // Without a cached cover, or with a cached one that has a key, the server is asked as well
        var fetchFromServer = true
        // An empty list skips the cached download, and fetchFromServer stays true.
        if (!it.isEmpty()) {
            val coverDM = it[0]
            FileLog.logDebug(controller.accountId, "query cover from database :" + uid + ' ' + coverDM.coverKey)
            fileInfo.fileName = coverDM.fileName
            fileInfo.fileKey = coverDM.coverKey
            fileInfo.createTime = coverDM.createTime
            // Example: a row with an empty key and an empty name fails with "empty cover fid" and
            // returns before any download or server query.
            if (coverDM.coverKey.length == 0) {
                if (fileInfo.fileName.length == 0) {
                    onError.invoke(Exception("empty cover fid"))
                    return
                }
            }
            // Example: a row with an empty key but the name "a.jpg" is still passed to
            // downloadFile, but the server is not asked.
            if (fileInfo.fileKey.length <= 0) {
                fetchFromServer = false
            }
            controller.downloadFile(fileInfo, onSuccess, onError, NoOpFloatConsumer, 2)
        }
        if (fetchFromServer) {
            // The query is posted through controller.coverState instead of running inline, so the
            // cached download is started first.
            controller.coverState.post {
                queryCoverFromServer(uid, controller, cover, onSuccess, onError)
            }
        }
    }
}
