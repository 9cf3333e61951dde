/*
 * Turns an asynchronous upload-service stub into a cold observable of upload replies. Each call
 * combines the given stub with the stored moment, files, label and error callback into an
 * UploadObservableSource, then wraps that source with Observable.create. No upload begins until
 * the result is subscribed. VideoMomentSender arranges that by flatMapping its stub observable
 * through this mapper.
 */
package org.normebex.messenger

import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.io.File
import org.normebex.ui.moment.db.dbmodel.MomentDM
import org.normebex.ui.moment.model.ContentHolder
import srv.upload.Upload
import srv.upload.UploadServiceGrpc

internal class UploadStubMapper(
    private val controller: MomentsProtoController,
    private val localMoment: MomentDM,
    private val videoInfo: ContentHolder,
    private val file: File,
    private val cacheFile: File,
    private val label: String,
    private val onError: (Throwable) -> Unit
) : (UploadServiceGrpc.UploadServiceStub) -> ObservableSource<out Upload.UpReply?> {

    override fun invoke(stub: UploadServiceGrpc.UploadServiceStub): ObservableSource<out Upload.UpReply?> {
        return Observable.create(
            UploadObservableSource(
                this@UploadStubMapper.controller, this@UploadStubMapper.localMoment, stub, this@UploadStubMapper.videoInfo, this@UploadStubMapper.file,
                this@UploadStubMapper.cacheFile, this@UploadStubMapper.label, this@UploadStubMapper.onError
            )
        )
    }
}
