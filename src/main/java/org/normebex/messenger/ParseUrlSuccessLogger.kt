/*
 * Forwards a parse-url reply to the success callback, then writes its label, page, photo key and
 * photo name to the account's file log.
 */
package org.normebex.messenger

import srv.operating.Operating

internal class ParseUrlSuccessLogger(
  private val onSuccess: (Operating.ParseUrlReply) -> Unit,
  private val controller: MomentsProtoController
) : (Operating.ParseUrlReply) -> Unit {
  override fun invoke(reply: Operating.ParseUrlReply) {
    // The callback runs first, so if it throws, the log entry is skipped.
    onSuccess.invoke(reply)
    FileLog.log(
        controller.accountId,
        "Moment parse url result \nlabel:\n${reply.label}\n page:\n${reply.page}" +
            "\nphotoKey:\n${reply.photo.fKey}\nphotoName:\n${reply.photo.fName}")
  }
}
