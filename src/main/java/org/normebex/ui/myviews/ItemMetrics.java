/*
 * Declares per-index span, offset, width and view type, an item count, and a refresh call.
 */
package org.normebex.ui.myviews;

public interface ItemMetrics {

    int getItemSpan(int i);

    int getItemOffset(int i);

    int getItemWidth(int i);

    int getItemCount2();

    int getItemViewType2(int i);

    void refresh();

}
