/*
 * Serializable title and content pair, both starting as empty strings.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class WorkIntroduceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mTitle = "";
    public String mContent = "";

}
