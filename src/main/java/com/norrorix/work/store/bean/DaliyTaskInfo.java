/*
 * Serializable daily task entry with id, name, point value and status; the name starts empty and
 * the ints start at zero.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class DaliyTaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mId;
    public String mName = "";
    public int mPoint;
    public int mStatus;

}
