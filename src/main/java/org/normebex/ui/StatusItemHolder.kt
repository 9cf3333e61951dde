/*
 * View holder for a swipeable status row in the status list.
 */
package org.normebex.ui

import androidx.recyclerview.widget.RecyclerView
import org.normebex.ui.StatesListActivity.StatusItemView

class StatusItemHolder(view: StatusItemView): RecyclerView.ViewHolder(view) {
}
