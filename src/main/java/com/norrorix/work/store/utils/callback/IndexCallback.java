/*
 * Single-method listener that receives one integer index per call.
 */
package com.norrorix.work.store.utils.callback;

public interface IndexCallback {
    void onIndex(int index);
}
