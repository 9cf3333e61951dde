package org.normebex.messenger

import io.reactivex.b0_2
import io.reactivex.g0_2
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
) : (srv.upload.UploadServiceGrpc.UploadServiceStub) -> g0_2<out srv.upload.Upload.UpReply> {
    /**
     * Every call hands the same mapped buffer and its size to a fresh AudioUploadSubscriber, so
     * each stub streams from one mapping and the file is never remapped.
     */
    override fun invoke(uploadStub: UploadServiceGrpc.UploadServiceStub): g0_2<out Upload.UpReply> =
        b0_2.q1(
            AudioUploadSubscriber(
                controller, localMoment, uploadStub, allocate, size,
                label, file, wave, duration, mappedByteBuffer
            )
        )
}
