/*
 * Single-method listener that is handed one UserInfo object per call.
 */
package com.norrorix.work.store.utils.callback;

import com.norrorix.work.store.bean.UserInfo;

public interface UserCallback {
    void onUser(UserInfo user);
}
