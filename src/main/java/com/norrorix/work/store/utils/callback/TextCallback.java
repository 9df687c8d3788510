/*
 * Single-method listener that receives one text string per call.
 */
package com.norrorix.work.store.utils.callback;

public interface TextCallback {
    void onText(String text);
}
