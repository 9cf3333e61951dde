/*
 * Splits a GridItemAdapter's items into pages. setGridAdapter registers this pager with the
 * adapter through attachPager and then builds a fresh Pages adapter; onDataChanged rebuilds that
 * whole PagerAdapter, which is how a data change reaches the pages. Each page is a new
 * RecyclerView grid whose inner adapter serves one slice of items and binds every cell by its
 * overall index. Column count and page size are only read when pages are counted and built, so set
 * them before setGridAdapter, or call onDataChanged afterwards.
 */
package org.normebex.ui.components.ChatAttachView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages a GridItemAdapter's items: each page is a grid of columnCount columns holding pageSize
 * items; the cells are the adapter's layout, bound through setupItemView with their overall
 * position.
 */
public class GridViewPager extends ViewPager implements GridItemAdapter.DataChangeListener {

    private GridItemAdapter<?> gridAdapter;
    private int columnCount = 4;
    private int pageSize;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnCount(int columnCount) {
        // Keeps the span count at 1 or more. With 0, GridLayoutManager would get an invalid span
        // and itemsPerPage would return 0, making the page count divide by zero.
        this.columnCount = Math.max(1, columnCount);
    }

    /** Items on one page; 0 puts two rows on a page. */
    public void setPageSize(int pageSize) {
        // A negative value also falls back to two rows, because itemsPerPage only uses pageSize
        // when it is above zero.
        this.pageSize = pageSize;
    }

    public void setPageSpacing(int spacing) {
        setPageMargin(spacing);
    }

    private int itemsPerPage() {
        return pageSize > 0 ? pageSize : columnCount * 2;
    }

    public void setGridAdapter(GridItemAdapter<?> adapter) {
        gridAdapter = adapter;
        if (adapter != null) {
            adapter.attachPager(this);
        }
        onDataChanged();
    }

    public GridItemAdapter<?> getGridAdapter() {
        return gridAdapter;
    }

    @Override
    public void onDataChanged() {
        // Setting a new adapter makes ViewPager drop and recreate every page. This is what
        // refreshes pages already built, whose slices were fixed when they were created.
        setAdapter(gridAdapter == null ? null : new Pages());
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            // This is ceiling division. For example, 10 items at 8 per page gives (10 + 7) / 8 = 2
            // pages, and 0 items gives 0 pages.
            return (gridAdapter.getItemCount() + itemsPerPage() - 1) / itemsPerPage();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The key object for each page is the grid view that instantiateItem returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int page) {
            RecyclerView grid = new RecyclerView(container.getContext());
            grid.setLayoutManager(new GridLayoutManager(container.getContext(), columnCount));
            if (gridAdapter.getItemDecoration() != null) {
                // The same decoration instance is added to every page's grid.
                grid.addItemDecoration(gridAdapter.getItemDecoration());
            }
            int first = page * itemsPerPage();
            // For example, with 10 items at 8 per page, page 1 starts at item 8 and holds 2 items.
            int count = Math.min(itemsPerPage(), gridAdapter.getItemCount() - first);
            grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    // The cell is inflated with the parent for its layout params but not attached,
                    // because RecyclerView attaches it itself.
                    View cell = LayoutInflater.from(parent.getContext()).inflate(gridAdapter.getLayoutId(), parent, false);
                    // ViewHolder is abstract, so an empty subclass is enough here.
                    return new RecyclerView.ViewHolder(cell) {
                    };
                }

                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    // The raw type lets getItem's result be passed to setupItemView without a
                    // wildcard-capture mismatch.
                    GridItemAdapter adapter = gridAdapter;
                    // The position is local to the page, so adding first gives the item's overall
                    // index.
                    adapter.setupItemView(holder.itemView, first + position, adapter.getItem(first + position));
                }

                @Override
                public int getItemCount() {
                    return count;
                }
            });
            // ViewPager expects instantiateItem to add the page view to the container; destroyItem
            // removes that same view again.
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
