/*
 * Orders moment files by ascending index; for example, indexes 2, 0, 1 sort to 0, 1, 2.
 */
package org.normebex.messenger

import java.util.Comparator
import srv.schema.Schema

class MomentFileIndexComparator : Comparator<Schema.MomentFile>{
  override fun compare(first : Schema.MomentFile, second : Schema.MomentFile) =
  compareValues(first.index, second.index)

}
