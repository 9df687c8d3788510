/*
 * Single-method listener that receives four strings in one call.
 */
package com.norrorix.work.store.utils.callback;

public interface FourStringCallback {
    void onResult(String first, String second, String third, String fourth);
}
