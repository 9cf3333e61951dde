/*
 * Holds a stranger-request builder. When invoked with a blocking contact stub, it builds the
 * request and sends the set-not-view call synchronously. Because build() runs only at call time,
 * builder changes made before invocation are included.
 */
package org.normebex.messenger

import srv.contact.Contact
import srv.contact.ContactServiceGrpc

internal class SetStrangerNotViewCall(private val stranger: Contact.StrangerReq.Builder) :
    (ContactServiceGrpc.ContactServiceBlockingStub) -> Contact.StrangerRes {
    override fun invoke(contactServiceBlockingStub: ContactServiceGrpc.ContactServiceBlockingStub): Contact.StrangerRes {
        return contactServiceBlockingStub.setStrangerNotView(this@SetStrangerNotViewCall.stranger.build())
    }
}
