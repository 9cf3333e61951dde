/*
 * Orders moments by postTime descending, newest first; for example, postTime 5 sorts before 3.
 */
package org.normebex.messenger

import java.util.Comparator
import org.normebex.ui.moment.db.dbmodel.MomentDM

class PostTimeComparator : Comparator<MomentDM>{
  override fun compare(first : MomentDM, second : MomentDM) = compareValues(second.postTime, first.postTime)

}
