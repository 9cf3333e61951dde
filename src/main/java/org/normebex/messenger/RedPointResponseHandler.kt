/*
 * Handles the red-point query response. It stores the response's hasRedPoint flag in the
 * controller's red-point manager, then signals the callback, which receives no result value.
 */
package org.normebex.messenger

import kotlin.jvm.functions.Function1
import org.normebex.ui.components.ResultCallback
import srv.contact.Contact

internal class RedPointResponseHandler(
        private val controller: MomentsProtoController,
        private val callback: ResultCallback) : Function1<Contact.HasRedPointByNewUserOrNoNewsAtLeastOneMonthResp,Unit>{
    override operator fun invoke(
      it : Contact.HasRedPointByNewUserOrNoNewsAtLeastOneMonthResp) = accept(it)
    fun accept(
            resp : Contact.HasRedPointByNewUserOrNoNewsAtLeastOneMonthResp) {
        controller.getRedPointManager().setHasRedPoint(resp.getHasRedPoint());
        callback.onResult()
    }


}
