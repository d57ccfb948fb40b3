/*
 * Holds yuanGongHao, yuanGongXingMing and siHao for SettingsStore to keep as JSON, and toString
 * lists all three as label:value pairs.
 */
package com.obretix.nice.liangyousoft.data.entities;

public class FixedYuanGongSetting {
    public String yuanGongHao;
    public String yuanGongXingMing;
    public String siHao;

    public FixedYuanGongSetting() {}

    @Override
    public String toString() {
        return "yuanGongHao:" + yuanGongHao +",yuanGongXingMing:" + yuanGongXingMing + ",siHao:" + siHao;
    }
}
