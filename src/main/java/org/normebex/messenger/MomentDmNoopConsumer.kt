/*
 * Singleton consumer that accepts a MomentDM and does nothing with it.
 */
package org.normebex.messenger

import kotlin.jvm.functions.Function1
import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object MomentDmNoopConsumer : Function1<MomentDM,Unit>{
  override operator fun invoke(
    it : MomentDM) = accept(it)
  fun accept(it : MomentDM){

  }
}
