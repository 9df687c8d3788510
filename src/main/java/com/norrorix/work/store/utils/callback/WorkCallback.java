/*
 * Listener receiving a type, an id, a url and a WorkInfo.
 */
package com.norrorix.work.store.utils.callback;

import com.norrorix.work.store.bean.WorkInfo;

public interface WorkCallback {
    void onWork(int type, int id, String url, WorkInfo work);
}
