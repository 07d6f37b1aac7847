package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in: called when a pull-down refresh starts.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
