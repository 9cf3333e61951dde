package org.normebex.ui.miniProgram.widget.listview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that asks its loading listener for the next page when it is scrolled to its last row,
 * once per page: the owner answers with loadMoreComplete (more may follow), loadMoreError (the
 * same page may be asked again) or setNoMore (the last page has come).
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onLoadMore();
    }

    private LoadingListener loadingListener;
    private boolean loading;
    private boolean noMore;

    public XRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loading || noMore) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        Adapter<?> adapter = getAdapter();
        if (!(layoutManager instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        if (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            loading = true;
            loadingListener.onLoadMore();
        }
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void loadMoreError() {
        loading = false;
    }

    public void setNoMore() {
        loading = false;
        noMore = true;
    }

    /** A new search or list starts: pages may be asked for again. */
    public void reset() {
        loading = false;
        noMore = false;
    }

    public void resetLoadMore() {
        reset();
    }

    // ---- header views: rows above the adapter's own ----

    private final java.util.List<android.view.View> headerViews = new java.util.ArrayList<>();
    private static final int HEADER_TYPE = -1000;

    /** The view shows above the list's rows, as its first row; an adapter set later keeps it. */
    @SuppressWarnings("unchecked")
    public void addHeaderView(android.view.View view) {
        headerViews.add(view);
        Adapter<?> adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            adapter.notifyDataSetChanged();
        } else if (adapter != null) {
            super.setAdapter(new HeaderAdapter((Adapter<ViewHolder>) adapter));
        }
    }

    /** With header views, the adapter is shown behind them. */
    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter == null || headerViews.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    /** The adapter with the header views in front: position p of the inner adapter is p + headers. */
    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        HeaderAdapter(Adapter<ViewHolder> inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headerViews.size(), count);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                return HEADER_TYPE - position;
            }
            return inner.getItemViewType(position - headerViews.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
            if (viewType <= HEADER_TYPE && HEADER_TYPE - viewType < headerViews.size()) {
                android.view.View header = headerViews.get(HEADER_TYPE - viewType);
                if (header.getLayoutParams() == null) {
                    header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                return new ViewHolder(header) { };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position >= headerViews.size()) {
                inner.onBindViewHolder(holder, position - headerViews.size());
            }
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount();
        }
    }
}
