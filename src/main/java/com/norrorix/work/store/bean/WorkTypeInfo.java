/*
 * Serializable selectable type with a name, an id and a choice flag that starts false.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class WorkTypeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String mTypeName = "";
    public boolean mIsChoose = false;
    public int mTypeId;
}
