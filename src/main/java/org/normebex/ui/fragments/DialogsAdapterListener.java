/*
 * Callbacks for list changes, detached and bound items, and moved items in the dialog list's
 * adapter.
 */
package org.normebex.ui.fragments;

import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.Cells.DialogCell;

public interface DialogsAdapterListener {

    void onListChanged();

    void onItemDetached(RecyclerView.ViewHolder holder, int position);

    void onBindItem(RecyclerView.ViewHolder holder, int position, DialogCell view);

    void onItemMoved(int fromPosition, int toPosition);

}
