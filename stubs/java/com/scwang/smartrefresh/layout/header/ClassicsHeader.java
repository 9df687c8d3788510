// Stand-in for SmartRefreshLayout's ClassicsHeader, written from the app's callers:
// a text line showing the pull-to-refresh state.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {

    private static final String[] TEXTS = {"下拉刷新", "释放立即刷新", "正在刷新...", "刷新完成", "刷新失败"};

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF666666);
        setState(0);
    }

    // The last-update time line is not shown by this stand-in.
    public ClassicsHeader setEnableLastTime(boolean enableLastTime) {
        return this;
    }

    // 0 pull, 1 release, 2 busy, 3 done, 4 failed (set by SmartRefreshLayout)
    public void setState(int state) {
        setText(TEXTS[state]);
    }
}
