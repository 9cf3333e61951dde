/*
 * Handles a successful moment-delete response by logging the deleted moment's id under the
 * controller's account and then running the caller's success callback. The response body itself is
 * never read.
 */
package org.normebex.messenger

import srv.operating.Operating

internal class DeleteSuccessConsumer(
    private val controller: MomentsProtoController,
    private val mid: Long,
    private val onSuccess: () -> Unit
) :
    (Operating.MomDelRes) -> Unit {

    override fun invoke(momDelRes: Operating.MomDelRes) {
        FileLog.info(
            this@DeleteSuccessConsumer.controller.accountId,
            "delete moment successful, mid:" + this@DeleteSuccessConsumer.mid
        )
        this@DeleteSuccessConsumer.onSuccess()
    }
}
