/*
 * Listener receiving two integer counts and an isStudy boolean together.
 */
package com.norrorix.work.store.utils.callback;

public interface SelectionCallback {
    void onSelected(int finishCount, int unlockCount, boolean isStudy);
}
