/*
 * Starts an audio moment upload for one auth label. It marks the local moment as sending, maps the
 * audio file into memory read-only, and feeds the upload stub through AudioUploadRequest. Replies
 * are observed on the Android main thread and go to AudioUploadReplyHandler, and errors go to
 * AudioUploadErrorHandler. The subscription is stored under the label so either handler can drop
 * it.
 */
package org.normebex.messenger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.ObservableSource
import org.normebex.ui.moment.db.dbmodel.MomentDM
import srv.schema.Schema
import srv.upload.Upload
import srv.upload.UploadServiceGrpc
import java.io.File
import java.io.FileInputStream
import java.nio.channels.FileChannel

// Audio Send Task: maps the file into memory and uploads it under the given label
internal class AudioSendTask(
    private val localMoment: MomentDM,
    private val controller: MomentsProtoController,
    private val file: File,
    private val allocate: Int,
    private val wave: String,
    private val duration: Int,
    private val momentBuilder: Schema.MomentInfo.Builder,
    private val onError: (Throwable) -> Unit,
    private val onPublishSuccess: (MomentDM) -> Unit
) : (String) -> Unit {
    override fun invoke(label: String) {
        // The flag is saved before any I/O so the sending state is persisted even if the upload
        // fails; the error handler resets it.
        localMoment.sending = true
        localMoment.save()
        FileLog.debug(controller.accountId, "send Audio, authLabel:$label")
        val filechannel = FileInputStream(file).channel
        val capacity: Long = filechannel.size()
        FileLog.debug(
            controller.accountId,
            "send Audio, file:${file.path}, size:${capacity}"
        )
        // The whole file is mapped from offset 0. If mapping throws, the channel is closed here
        // and the exception reaches the caller, because no handler has been subscribed yet to
        // close it.
        val map = try {
            filechannel.map(FileChannel.MapMode.READ_ONLY, 0L, capacity)
        } catch (e: Throwable) {
            filechannel.close()
            throw e
        }
        // The controller's single supplies the async upload stub that flatMap passes to the
        // request.
        val observer = controller.createUploadSingle(controller.uploadStubOf)
        val request: (UploadServiceGrpc.UploadServiceStub) -> ObservableSource<out Upload.UpReply> = AudioUploadRequest(
            controller, localMoment, allocate, capacity, label, file, wave,
            duration, map
        )
        // filechannel is closed by the reply handler on a reply, or by the error callback below.
        val disposable = observer.flatMap(request)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(controller.createRequestFunction)
            .subscribe(
                AudioUploadReplyHandler(
                    controller, filechannel, momentBuilder,
                    onError, label, localMoment, onPublishSuccess
                )::invoke,
                { t: Throwable ->
                    filechannel.close()
                    AudioUploadErrorHandler(
                        controller, localMoment, label
                    ).invoke(t)
                }
            ) {
                // Completion only logs; closing the channel and cleanup happen in the reply or
                // error paths.
                FileLog.debug(
                    controller.accountId,
                    "send Audio, streamObservable on completed"
                )
            }
        // The entry is keyed by label, and both handlers remove it with that same label when the
        // upload ends.
        controller.disposables.put(label, disposable)
    }
}
