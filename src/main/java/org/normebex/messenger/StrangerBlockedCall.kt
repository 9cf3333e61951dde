/*
 * Holds a blocked-check request builder. When invoked with a blocking contact stub, it builds the
 * request and returns the synchronous stranger-is-blocked response. The request is built only at
 * call time, so earlier builder changes are included.
 */
package org.normebex.messenger

import srv.contact.Contact
import srv.contact.ContactServiceGrpc

internal class StrangerBlockedCall(private val bolck: Contact.StrangerIsBlockedReq.Builder) :
    (ContactServiceGrpc.ContactServiceBlockingStub) -> Contact.StrangerIsBlockedRes {

    override fun invoke(contactServiceBlockingStub: ContactServiceGrpc.ContactServiceBlockingStub): Contact.StrangerIsBlockedRes {
        return contactServiceBlockingStub.strangerIsBlocked(this@StrangerBlockedCall.bolck.build())
    }
}
