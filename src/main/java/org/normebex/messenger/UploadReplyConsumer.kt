/*
 * Runs for each reply emitted by the upload chain, without reading the reply's content. It sets
 * the builder's text type and drops this label's subscription from the controller's disposable
 * map. It then passes the builder to the controller's forwardUploadMoment step. The success
 * callback is wrapped in PublishSuccessConsumer, so the task id leaves the pending collection
 * before the caller is notified.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM
import srv.schema.Schema
import srv.upload.Upload

internal class UploadReplyConsumer(
    private val momentBuilder: Schema.MomentInfo.Builder,
    private val controller: MomentsProtoController,
    private val label: String,
    private val onError: (Throwable) -> Unit,
    private val localMoment: MomentDM,
    private val onPublishSuccess: (MomentDM) -> Unit
) : (Upload.UpReply?) -> Unit {

    override fun invoke(upReply: Upload.UpReply?) {
        this@UploadReplyConsumer.momentBuilder.setTextTp(3)
        MomentsProtoController.disposablesOf(this@UploadReplyConsumer.controller)
            .remove(this@UploadReplyConsumer.label)
        MomentsProtoController.forwardUploadMoment(
            this@UploadReplyConsumer.controller, this@UploadReplyConsumer.momentBuilder, PublishSuccessConsumer(
                this@UploadReplyConsumer.controller,
                this@UploadReplyConsumer.onPublishSuccess
            ), this@UploadReplyConsumer.onError, this@UploadReplyConsumer.label, this@UploadReplyConsumer.localMoment
        )
    }
}
