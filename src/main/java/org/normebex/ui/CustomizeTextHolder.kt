/*
 * View holder for the "Customize" header text row in the status list.
 */
package org.normebex.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CustomizeTextHolder(view: TextView): RecyclerView.ViewHolder(view) {
}
