// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): the layout interface handed to listeners.
// Not the real library.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
