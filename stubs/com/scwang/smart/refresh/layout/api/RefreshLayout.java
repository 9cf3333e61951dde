// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout), which no registry here
// serves: the pull-to-refresh layout a refresh listener is told about.
package com.scwang.smart.refresh.layout.api;

public interface RefreshLayout {
}
