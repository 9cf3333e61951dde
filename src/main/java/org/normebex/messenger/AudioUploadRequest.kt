/*
 * Adapts the audio upload to a flatMap step. Given the async upload stub, it returns an Observable
 * whose source is an AudioUploadSubscriber carrying the mapped buffer, size, allocate value,
 * label, waveform and duration.
 */
package org.normebex.messenger

import io.reactivex.Observable
import io.reactivex.ObservableSource
import org.normebex.ui.moment.db.dbmodel.MomentDM
import srv.upload.Upload
import srv.upload.UploadServiceGrpc
import java.io.File
import java.nio.MappedByteBuffer

// Builds the upload stream for the mapped audio file
internal class AudioUploadRequest(
    private val controller: MomentsProtoController,
    private val localMoment: MomentDM,
    private val allocate: Int,
    private val size: Long,
    private val label: String,
    private val file: File,
    private val wave: String,
    private val duration: Int,
    private val mappedByteBuffer: MappedByteBuffer
) : (srv.upload.UploadServiceGrpc.UploadServiceStub) -> ObservableSource<out srv.upload.Upload.UpReply> {
    /**
     * A new subscriber is built on each invocation, and Observable.create runs it only when
     * something subscribes, so the upload starts at subscription.
     */
    override fun invoke(uploadStub: UploadServiceGrpc.UploadServiceStub): ObservableSource<out Upload.UpReply> =
        Observable.create(
            AudioUploadSubscriber(
                controller, localMoment, uploadStub, allocate, size,
                label, file, wave, duration, mappedByteBuffer
            )
        )
}
