/*
 * Wraps one blocking contact-service call: invoking it with a stub builds the held request and
 * sends the clear-unread confirmation, returning the reply.
 */
package org.normebex.messenger

import srv.contact.Contact
import srv.contact.ContactServiceGrpc

private class ClearUnReadCall(
    val request: Contact.ClearReq.Builder
) : (ContactServiceGrpc.ContactServiceBlockingStub) -> Contact.Reply {
    override fun invoke(
        stub: ContactServiceGrpc.ContactServiceBlockingStub
    ): Contact.Reply {
        return stub.confirmClearUnRead(request.build())
    }

}
