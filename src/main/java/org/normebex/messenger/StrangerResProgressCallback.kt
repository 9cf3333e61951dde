package org.normebex.messenger

import srv.contact.Contact

/**
 * Reports progress 1 to the listener only when the response code is 200; other codes and a null
 * listener do nothing.
 */
internal class StrangerResProgressCallback(
  private val delegate: MomentsProtoController.ProgressListener?
) : (Contact.StrangerRes) -> Unit {
  override fun invoke(response: Contact.StrangerRes) {
    if (response.code == 200) delegate?.onProgress(1)
  }
}
