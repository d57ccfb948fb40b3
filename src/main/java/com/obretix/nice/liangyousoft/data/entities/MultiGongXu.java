/*
 * Mutable holder pairing two public strings with a selection flag.
 */
package com.obretix.nice.liangyousoft.data.entities;

public class MultiGongXu {
    public String gongXuHao;
    public String gongXuName;
    /**
     * Every new instance starts unselected.
     */
    public boolean selected = false;

    public MultiGongXu() {}
}
