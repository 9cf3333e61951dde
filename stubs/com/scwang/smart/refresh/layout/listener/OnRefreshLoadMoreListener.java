// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout), which no registry here
// serves: told when the layout is pulled to refresh or to load more.
package com.scwang.smart.refresh.layout.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {
    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
