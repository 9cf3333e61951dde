/*
 * Builds the private setting from the held builder at call time, sends it through the given
 * blocking contact stub, and returns the server's reply.
 */
package org.normebex.messenger

import srv.contact.Contact
import srv.contact.ContactServiceGrpc

internal class UpdatePrivateSettingCall(
    private val settings: Contact.PrivateSetting.Builder
) : (ContactServiceGrpc.ContactServiceBlockingStub) -> Contact.PrivateSettingResp {

    override fun invoke(it: ContactServiceGrpc.ContactServiceBlockingStub): Contact.PrivateSettingResp {
        val build = settings.build()
        return it.updatePrivateSetting(build)
    }
}
