/*
 * Starts one upload each time a subscriber attaches. UploadStreamObserver bridges gRPC reply
 * callbacks into the subscriber's emitter, and the moment's task id is marked pending on the
 * controller. The streaming upload call is then opened, and the controller's startUpload pushes
 * the file data into the returned request stream. Every new subscription repeats all of these
 * steps, including another pending add.
 */
package org.normebex.messenger

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.io.IOException
import org.normebex.ui.moment.db.dbmodel.MomentDM
import org.normebex.ui.moment.model.ContentHolder
import srv.upload.Upload
import srv.upload.UploadServiceGrpc

class UploadObservableSource(
    private val controller: MomentsProtoController,
    private val localMoment: MomentDM,
    private val stub: UploadServiceGrpc.UploadServiceStub,
    private val videoInfo: ContentHolder,
    private val file: File,
    private val cacheFile: File,
    private val label: String,
    private val onError: (Throwable) -> Unit
) : ObservableOnSubscribe<Upload.UpReply?> {

    @Throws(IOException::class)
    override fun subscribe(subscription: ObservableEmitter<Upload.UpReply?>) {
        val streamObserver = UploadStreamObserver(subscription)
        // The id is marked pending before the stream opens. PublishSuccessConsumer removes it on
        // publish success, and VideoErrorConsumer removes it on error.
        MomentsProtoController.getPendingNames(this@UploadObservableSource.controller).add(this@UploadObservableSource.localMoment.getTaskId())

        // The returned observer is the request side that startUpload writes into; replies come
        // back through streamObserver.
        val observer = this@UploadObservableSource.stub.uploadFile(streamObserver)

        MomentsProtoController.startUpload(
            this@UploadObservableSource.controller, this@UploadObservableSource.videoInfo, this@UploadObservableSource.file, this@UploadObservableSource.cacheFile,
            this@UploadObservableSource.label, observer, this@UploadObservableSource.onError
        )
    }
}
