/*
 * Passes the blocked flag from a stranger-is-blocked response to the optional progress listener;
 * when no listener was given, the response is dropped.
 */
package org.normebex.messenger

import srv.contact.Contact

internal class StrangerBlockedConsumer(private val delegate: MomentsProtoController.ProgressListener?) :
    (Contact.StrangerIsBlockedRes) -> Unit {
    override fun invoke(strangerIsBlockedRes: Contact.StrangerIsBlockedRes) {
        if (this@StrangerBlockedConsumer.delegate != null) {
            this@StrangerBlockedConsumer.delegate.onProgress(strangerIsBlockedRes.getIsBlocked())
        }
    }
}
