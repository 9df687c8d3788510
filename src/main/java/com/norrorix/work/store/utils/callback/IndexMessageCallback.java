/*
 * Listener receiving an integer index together with a message string.
 */
package com.norrorix.work.store.utils.callback;

public interface IndexMessageCallback {
    void onMessage(int index, String message);
}
