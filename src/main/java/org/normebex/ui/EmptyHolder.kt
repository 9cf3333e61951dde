/*
 * View holder that wraps a blank view for row types the status list does not handle.
 */
package org.normebex.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyHolder(view: View): RecyclerView.ViewHolder(view) {
}
