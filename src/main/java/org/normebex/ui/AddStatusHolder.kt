/*
 * View holder for the add-status row at the end of the status list.
 */
package org.normebex.ui

import androidx.recyclerview.widget.RecyclerView
import org.normebex.ui.StatesListActivity.StatusItemView

class AddStatusHolder(view: StatusItemView): RecyclerView.ViewHolder(view) {
}
