/*
 * Handles an audio upload reply. It closes the mapped file's channel, sets the moment builder's
 * text type and hands the builder to the controller's publish step, then drops the stored
 * subscription. On publish success, PublishSuccessHandler clears the pending task first.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM
import srv.schema.Schema
import srv.upload.Upload
import java.nio.channels.FileChannel

// Audio Upload Reply Handler with Channel Closing
internal class AudioUploadReplyHandler(
    private val controller: MomentsProtoController,
    private val fileChannel: FileChannel?,
    private val momentBuilder: Schema.MomentInfo.Builder,
    private val onError: (Throwable) -> Unit,
    private val label: String,
    private val localMoment: MomentDM,
    private val onPublishSuccess: (MomentDM) -> Unit
) : (Upload.UpReply) -> Unit {
    override fun invoke(reply: Upload.UpReply) {
        FileLog.debug(
            controller.accountId,
            "send Audio, streamObservable on next"
        )
        // This runs on every reply, and closing an already closed channel has no effect.
        fileChannel?.close()
        momentBuilder.setTextTp(5)
        controller.forwardUploadMoment(
            momentBuilder,
            PublishSuccessHandler(controller, onPublishSuccess),
            onError,
            label,
            localMoment
        )
        controller.disposables.remove(label)
    }
}
