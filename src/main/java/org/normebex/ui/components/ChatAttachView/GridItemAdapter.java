/*
 * Base adapter for the grid pager. It keeps the item layout id and data list, sets up each item
 * view with click and long-click listeners that forward to optional callbacks, then calls the
 * abstract bindItem. notifyDataChanged reaches the pager only after attachPager has stored it;
 * before that it does nothing.
 */
package org.normebex.ui.components.ChatAttachView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class GridItemAdapter<T> {
    private int layoutId;
    private List<T> dataList;
    private GridViewPager pager;
    private RecyclerView.ItemDecoration itemDecoration;
    private OnItemClickListener<T> itemClickListener;
    private OnItemLongClickListener<T> itemLongClickListener;

    public abstract void bindItem(View contentView, int position, T item);

    public GridItemAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        this.dataList = data;
    }

    public void attachPager(GridViewPager pager) {
        this.pager = pager;
    }

    /**
     * Listeners are installed before bindItem runs, so a subclass that sets its own click listener
     * there replaces this one. The long-click handler always returns true, consuming long presses
     * even when no callback is set.
     */
    public final void setupItemView(final View view, final int position, final T item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position, item);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(view, position, item);
                }
                return true;
            }
        });
        bindItem(view, position, item);
    }

    public int getItemCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * A null list or an out-of-range position returns null instead of throwing, so callers must
     * handle null items.
     */
    public final T getItem(int position) {
        try {
            return dataList.get(position);
        } catch (Exception err) {
            return null;
        }
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    public final int getLayoutId() {
        return layoutId;
    }

    /**
     * Does nothing until attachPager has stored a pager.
     */
    public void notifyDataChanged() {
        if (pager != null) {
            pager.onDataChanged();
        }
    }

    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    public void setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface DataChangeListener {

        /**
         * 数据改变时触发
         */
        void onDataChanged();
    }
}
