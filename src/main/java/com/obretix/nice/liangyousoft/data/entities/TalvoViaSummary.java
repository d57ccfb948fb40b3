package com.obretix.nice.liangyousoft.data.entities;

public class TalvoViaSummary {

    public String timeText;
    public String userName;
    public String totalCountText;
    public String feiZaiText;
    public String totalMoneyText;

}
