// Stand-in for SmartRefreshLayout's SpinnerStyle, written from the app's callers (only Scale is used).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}
