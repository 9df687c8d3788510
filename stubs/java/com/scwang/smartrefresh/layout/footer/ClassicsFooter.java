// Stand-in for SmartRefreshLayout's ClassicsFooter, written from the app's callers:
// a text line showing the load-more state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsFooter extends TextView {

    private static final String[] TEXTS = {"上拉加载更多", "释放立即加载", "正在加载...", "加载完成", "加载失败"};

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF666666);
        setState(0);
    }

    // The footer always moves with the content in this stand-in.
    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    // 0 pull, 1 release, 2 busy, 3 done, 4 failed (set by SmartRefreshLayout)
    public void setState(int state) {
        setText(TEXTS[state]);
    }
}
