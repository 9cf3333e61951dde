/*
 * Sends the held clear-unread request through a blocking contact-service stub and returns the
 * server's reply.
 */
package org.normebex.messenger

import srv.contact.Contact
import srv.contact.ContactServiceGrpc

internal class ClearUnreadFunction(
    private val req: Contact.ClearReq.Builder
) : Function1<ContactServiceGrpc.ContactServiceBlockingStub, Contact.Reply> {

    override fun invoke(stub: ContactServiceGrpc.ContactServiceBlockingStub): Contact.Reply {
        // The builder is built on each call, so repeated calls send a fresh message.
        return stub.confirmClearUnRead(req.build())
    }
}
