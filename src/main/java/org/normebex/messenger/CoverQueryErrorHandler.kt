package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.CoverDM

internal class CoverQueryErrorHandler(
    private val cover: List<CoverDM>,
    private val onError: (Throwable) -> Unit,
    private val controller: MomentsProtoController
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // Report only when there is no cached cover to fall back on
        if (cover.firstOrNull() == null) {
            onError.invoke(it)
        }
        // Logged in every case, even when a cached cover keeps the error from the caller.
        FileLog.logError(controller.accountId, it.message, it)
    }
}
