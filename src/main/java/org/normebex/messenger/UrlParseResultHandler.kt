/*
 * Handles a parsed-URL reply for a moment waiting to be resent. It copies the label, a summary
 * text and the preview photo's key and name onto the moment, saves it, and then publishes it
 * through the controller. The shared success and error counters and the waiting list are handed on
 * to the resend success and error handlers.
 */
package org.normebex.messenger

import android.text.TextUtils
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import org.normebex.ui.moment.db.dbmodel.MomentDM
import srv.operating.Operating
import srv.schema.Schema

internal class UrlParseResultHandler(
        private val controller: MomentsProtoController,
        private val sendingMoment: MomentDM,
        private val builder: Schema.MomentInfo.Builder,
        private val successResendCount: Ref.IntRef,
        private val waitingForSendList: List<MomentDM>,
        private val errorResendCount: Ref.IntRef) : Function1<Operating.ParseUrlReply, Unit>{
    override operator fun invoke(it : Operating.ParseUrlReply){
        onUrlParsed(it)
    }
    fun onUrlParsed(reply : Operating.ParseUrlReply) {
        sendingMoment.authLabel = reply.label
        // Without a description, fall back to the page title, then to the site name
        var urlContent = reply.page.description
        // For example, with an empty description, an empty title and a site name present,
        // urlContent becomes the site name. If all three are empty, urlContent stays empty.
        if (TextUtils.isEmpty(urlContent)) {
            if (TextUtils.isEmpty(reply.page.title)) {
                urlContent = reply.page.siteName
            } else {
                urlContent = reply.page.title
            }
        }
        sendingMoment.urlContent = urlContent
        // The file key and name are copied only when the photo has data; otherwise the moment
        // keeps its earlier values.
        if (!reply.photo.data.isEmpty) {
            sendingMoment.urlFileKey = reply.photo.fKey
            sendingMoment.urlFileName = reply.photo.fName
        }
        // Saved before publishing, so the stored moment already holds the parsed fields.
        sendingMoment.save()
        controller.publishMoment(
                builder,
                sendingMoment.url,
                sendingMoment.urlContent,
                sendingMoment.urlFileKey,
                sendingMoment.urlFileName,
                sendingMoment.authLabel,
                NoOpMomentHandler,
                ResendOnSuccessHandler(
                        controller,
                        successResendCount,
                        waitingForSendList,
                        errorResendCount
                ),
                ResendOnErrorHandler(errorResendCount, successResendCount, waitingForSendList, controller), true, sendingMoment)
    }


}
