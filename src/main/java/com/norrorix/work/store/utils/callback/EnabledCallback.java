/*
 * Single-method listener that receives an enabled state as a boolean.
 */
package com.norrorix.work.store.utils.callback;

public interface EnabledCallback {
    void onEnabledChanged(boolean enabled);
}
