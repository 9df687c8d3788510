package com.norrorix.work.store.utils;

/**
 * App-wide settings held in memory. showPrice is false until set.
 */
public class AppConfig {

    // show the struck-through original price; set from the server's "showprice"
    public static boolean showPrice;
}
