/*
 * Moment callback that discards the moment, used where a MomentDM handler is required.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object NoOpMomentHandler : (MomentDM) -> Unit {
  override fun invoke(moment: MomentDM) {
  }
}
