/*
 * Singleton consumer that takes a MomentDM and ignores it entirely.
 */
package org.normebex.messenger

import kotlin.jvm.functions.Function1
import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object MomentNoopConsumer : Function1<MomentDM,Unit>{
  override operator fun invoke(
    it : MomentDM) = accept(it)
  fun accept(it : MomentDM){

  }
}
