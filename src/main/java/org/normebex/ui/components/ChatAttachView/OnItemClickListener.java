/*
 * Receives a tap on an item, with its view, position and item.
 */
package org.normebex.ui.components.ChatAttachView;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
