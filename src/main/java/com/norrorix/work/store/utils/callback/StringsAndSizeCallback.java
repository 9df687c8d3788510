/*
 * Listener receiving title, description, link, image url and two share integers.
 */
package com.norrorix.work.store.utils.callback;

public interface StringsAndSizeCallback {
    void onResult(String title, String desc, String link, String imgUrl, int shareId, int shareType);
}
