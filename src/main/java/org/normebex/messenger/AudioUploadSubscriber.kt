/*
 * Streams a recording to the upload service on subscription: the task id is registered with the
 * controller, uploadFile opens a stream whose observer feeds the emitter, the buffer is sent in
 * PART-byte pieces, then the stream is closed.
 */
package org.normebex.messenger

import com.google.protobuf.ByteString
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.nio.MappedByteBuffer
import org.normebex.ui.moment.db.dbmodel.MomentDM
import srv.upload.Upload
import srv.upload.UploadServiceGrpc

/**
 * Each subscription opens an upload stream and sends the mapped recording in parts, with its
 * waveform and length; the server's reply ends the stream.
 */
internal class AudioUploadSubscriber(
    private val controller: MomentsProtoController,
    private val localMoment: MomentDM,
    private val stub: UploadServiceGrpc.UploadServiceStub,
    private val allocate: Int,
    private val size: Long,
    private val label: String,
    private val file: File,
    private val wave: String,
    private val duration: Int,
    private val buffer: MappedByteBuffer
) : ObservableOnSubscribe<Upload.UpReply> {

    override fun subscribe(emitter: ObservableEmitter<Upload.UpReply>) {
        MomentsProtoController.getPendingNames(controller).add(localMoment.taskId)
        @Suppress("UNCHECKED_CAST")
        val request = stub.uploadFile(UploadStreamObserver(emitter as ObservableEmitter<Upload.UpReply?>))
        // Ceiling division: a size of 100000 gives (100000 + 65534) / 65535 = 2 parts, of 65535
        // and 34465 bytes; a size of 0 still sends one empty part.
        val count = ((size + PART - 1) / PART).toInt().coerceAtLeast(1)
        // Reads through a duplicate so the shared buffer's own position is left unmoved; the
        // buffer must hold size bytes from that position.
        val data = buffer.duplicate()
        for (i in 0 until count) {
            val bytes = ByteArray(minOf(PART.toLong(), size - i.toLong() * PART).toInt().coerceAtLeast(0))
            data.get(bytes)
            request.onNext(Upload.UpPart.newBuilder().setLabel(label).setFileName(file.name).setFileSize(size)
                .setIndex(allocate).setIsLast(true).setType(3).setWave(wave).setDuration(duration)
                .setPartIndex(i).setPartCount(count).setData(ByteString.copyFrom(bytes)).build())
        }
        request.onCompleted()
    }

    private companion object {
        const val PART = 65535
    }
}
