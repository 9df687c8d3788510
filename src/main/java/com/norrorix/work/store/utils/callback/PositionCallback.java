/*
 * Listener receiving a position and an integer flag in one call.
 */
package com.norrorix.work.store.utils.callback;

public interface PositionCallback {
    void onPosition(int position, int flag);
}
