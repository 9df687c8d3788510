// Stand-in for SmartRefreshLayout's RefreshLayout interface, written from the app's callers
// (only the members they call; b(...) are the short names the callers use).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout b(ClassicsHeader header);

    RefreshLayout b(ClassicsFooter footer);

    RefreshLayout b(OnRefreshListener listener);

    RefreshLayout b(OnLoadMoreListener listener);

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore(boolean success);
}
