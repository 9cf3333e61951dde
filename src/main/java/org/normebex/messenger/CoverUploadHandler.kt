/*
 * Second step of the cover chain. It records the upload reply's file id as coverDM.coverKey and
 * logs it. It then switches to a stream of the operating-service stub for the next call.
 */
package org.normebex.messenger

import io.reactivex.ObservableSource
import org.normebex.ui.moment.db.dbmodel.CoverDM
import srv.operating.OperatingServiceGrpc
import srv.upload.Upload

internal class CoverUploadHandler(
    private val coverDM : CoverDM, private val con : MomentsProtoController) :
        Function1<Upload.UpReply,ObservableSource<out OperatingServiceGrpc.OperatingServiceBlockingStub>>{
  override operator fun invoke(it : Upload.UpReply) : ObservableSource<out
      OperatingServiceGrpc.OperatingServiceBlockingStub> {
        // CoverChangedHandler later reads this coverKey for fetchCover.
        coverDM.coverKey = it.fid
        FileLog.logInfo(con.accountId,"cover uploaded:" + it.fid)
        return con.sendWithStub(MomentsProtoController.getOperatingStub(con))
  }


}
