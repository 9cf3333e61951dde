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
}
