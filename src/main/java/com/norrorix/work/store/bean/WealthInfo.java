/*
 * Serializable point balance with current, total and consumed points, all ints starting at zero.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class WealthInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mPoints;
    public int mTotalPoints;
    public int mConsumePoints;

}
