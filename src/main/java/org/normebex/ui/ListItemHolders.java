/*
 * Builds list holders: it sets fixed RecyclerView layout params on one view and wraps a second,
 * possibly different, root view in the holder.
 */
package org.normebex.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.components.common.RecyclerListView;

/** Convenience class for creating ListViewHolder instances. */
public final class ListItemHolders {

  public static RecyclerListView.ListViewHolder
      createListHolder(int width, int height, View itemViewRoot, View globalRoot) {
    itemViewRoot.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    return new RecyclerListView.ListViewHolder(globalRoot);
  }

}
