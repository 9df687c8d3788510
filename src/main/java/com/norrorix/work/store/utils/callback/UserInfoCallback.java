/*
 * Listener that gets either a UserInfo result or an error message.
 */
package com.norrorix.work.store.utils.callback;

import com.norrorix.work.store.bean.UserInfo;

public interface UserInfoCallback {
    void onUserInfo(UserInfo user);

    void onError(String message);
}
