/*
 * Adapts a contact-service red-point request builder into a function over the blocking stub, which
 * builds the request and returns the server's response.
 */
package org.normebex.messenger

import srv.contact.Contact
import srv.contact.ContactServiceGrpc

internal class HasRedPointCall(
  private val req: Contact.HasRedPointByNewUserOrNoNewsAtLeastOneMonthReq.Builder
) : (ContactServiceGrpc.ContactServiceBlockingStub) -> Contact.HasRedPointByNewUserOrNoNewsAtLeastOneMonthResp {
  /**
   * The builder is read only at invocation, so fields set on it before this call are included in
   * the request.
   */
  override operator fun invoke(stub: ContactServiceGrpc.ContactServiceBlockingStub):
      Contact.HasRedPointByNewUserOrNoNewsAtLeastOneMonthResp =
      stub.hasRedPointByNewUserOrNoNewsAtLeastOneMonth(req.build())
}
