/*
 * Listener for one boolean; WeChatShareHelper reports its sendReq result through it.
 */
package com.norrorix.work.store.utils.callback;

public interface FlagCallback {
    void onFlag(boolean flag);
}
