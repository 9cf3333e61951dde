/*
 * Starts sending a video moment under a given label. It saves the moment as sending, gets an
 * upload stub from the controller and runs the file upload through UploadStubMapper. Results are
 * handled on the Android main thread, where replies go to UploadReplyConsumer for publishing and
 * errors go to VideoErrorConsumer.
 */
package org.normebex.messenger

import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import org.normebex.ui.moment.db.dbmodel.MomentDM
import org.normebex.ui.moment.model.ContentHolder
import srv.schema.Schema

internal class VideoMomentSender(
    private val localMoment: MomentDM,
    private val controller: MomentsProtoController,
    private val videoInfo: ContentHolder,
    private val file: File,
    private val cacheFile: File,
    private val onError: (Throwable) -> Unit,
    private val momentBuilder: Schema.MomentInfo.Builder,
    private val onPublishSuccess: (MomentDM) -> Unit
) : (String) -> Unit {

    override fun invoke(label: String) {
        // The stored record shows the moment as in progress from here on; VideoErrorConsumer
        // resets the flag on failure.
        this@VideoMomentSender.localMoment.setSending(true)
        this@VideoMomentSender.localMoment.save()
        val stubObservable = MomentsProtoController.uploadStubSingle(
            this@VideoMomentSender.controller, MomentsProtoController.uploadStubOf(this@VideoMomentSender.controller), null, 2, null as Any?
        )
        val mapper = UploadStubMapper(
            this@VideoMomentSender.controller, this@VideoMomentSender.localMoment, this@VideoMomentSender.videoInfo, this@VideoMomentSender.file,
            this@VideoMomentSender.cacheFile, label, this@VideoMomentSender.onError
        )
        // flatMap subscribes the upload only once a stub is emitted. The controller's transformer
        // is applied after the switch to the main thread.
        val uploadObservable = stubObservable.flatMap(mapper).observeOn(AndroidSchedulers.mainThread()).compose(
            MomentsProtoController.createRequestFunction(this@VideoMomentSender.controller))
        val uploadReply = UploadReplyConsumer(
            this@VideoMomentSender.momentBuilder, this@VideoMomentSender.controller, label, this@VideoMomentSender.onError, this@VideoMomentSender.localMoment, this@VideoMomentSender.onPublishSuccess
        )
        val videoError = VideoErrorConsumer(this@VideoMomentSender.controller, this@VideoMomentSender.localMoment, label)
        val videoTask = uploadObservable.subscribe(uploadReply, videoError)
        // The subscription is kept under its label; UploadReplyConsumer and VideoErrorConsumer
        // each remove that entry when they run.
        MomentsProtoController.disposablesOf(this@VideoMomentSender.controller).put(label, videoTask)
    }
}
