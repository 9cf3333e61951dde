/*
 * Receives a long press on an item, with its view, position and item.
 */
package org.normebex.ui.components.ChatAttachView;

import android.view.View;

public interface OnItemLongClickListener<T> {
    void onItemLongClick(View view, int position, T item);
}
