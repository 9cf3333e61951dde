/*
 * Generic RecyclerView adapter that keeps its own list of items and inflates a single layout,
 * given at construction, for every row. Subclasses supply bindItem and read rows through getItem.
 * setItems and setItemsCollection copy the passed elements into the internal list, so later
 * changes to the caller's list do not reach the adapter until one of them is called again.
 */
package org.normebex.ui.miniProgram.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<AdapterViewHolder> {

    private List<T> items = new ArrayList<T>();
    private int layoutId;
    protected OnItemClickListener itemClickListener;

    public BaseListAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public void clearItems() {
        if(items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    protected T getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    protected abstract void bindItem(AdapterViewHolder holder, int position);


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The view type is ignored, so every row uses the same layoutId.
     */
    @Override
    public AdapterViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return AdapterViewHolder.create(parent, layoutId);
    }

    /**
     * An index at or past the end is ignored. After removal, the rows from index onward are also
     * refreshed so their bound positions shift; removing index 1 of 4 refreshes from position 1.
     */
    public void removeItem(int index) {
        if (items == null || items.size() <= index) {
            return;
        }
        items.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, getItemCount());
    }

    /**
     * The old rows are reported as removed before the new ones are copied in. For example, with 3
     * old items it sends notifyItemRangeRemoved(0, 3) and then a full change.
     */
    public void setItems(List<T> data) {
        int l = items.size();
        items.clear();
        notifyItemRangeRemoved(0, l);
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * A null collection leaves the list empty and returns false. Otherwise it returns whether
     * addAll changed the list.
     */
    public boolean setItemsCollection(Collection<T> adsList) {
        items.clear();
        boolean result = adsList != null ? items.addAll(adsList) : false;
        notifyDataSetChanged();
        return result;
    }

    public BaseListAdapter setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

}
