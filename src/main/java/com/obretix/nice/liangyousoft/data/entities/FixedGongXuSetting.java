/*
 * Plain holder for a fixed gongXuHao and gongXuName pair that SettingsStore keeps as JSON.
 */
package com.obretix.nice.liangyousoft.data.entities;

public class FixedGongXuSetting {
    public String gongXuHao;
    public String gongXuName;

    public FixedGongXuSetting() {}
}
