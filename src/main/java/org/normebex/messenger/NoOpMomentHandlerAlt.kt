/*
 * Moment callback with an empty body, for places that need a MomentDM handler.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object NoOpMomentHandlerAlt : (MomentDM) -> Unit {
  override fun invoke(moment: MomentDM) {
  }
}
