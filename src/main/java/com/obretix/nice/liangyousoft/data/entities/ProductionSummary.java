/*
 * Formats a user's counts and money total as one text line, and getDefaultSummary gives the same
 * layout with zeros and the current user's name.
 */
package com.obretix.nice.liangyousoft.data.entities;

import com.obretix.nice.liangyousoft.CustomApplication;

//今天扫描统计
public class ProductionSummary {

    public int feiZaiCount;
    public int totalCount;
    public double totalMoney;

    public String userName;

    public String getSummaryText() {
        // A null userName prints as "null" through string concatenation.
        return userName  + ": 今日扫菲票数:" + feiZaiCount + " 件数:" + totalCount + " 金额:" + totalMoney;
    }

    public static String getDefaultSummary(){
        String summary = "今日扫菲票数:0 件数:0 金额:0";

        String userName = "";
        CustomApplication customApplication = CustomApplication.getInstance();
        // With no application instance or no current user the name stays "", so the result begins
        // with ": ".
        if (customApplication != null) {
            User user = customApplication.getCurrentUser();
            if (user != null) {
                userName = user.userName;
            }
        }
        return userName + ": " + summary;
    }

    @Override
    public String toString() {
        return "ProductionSummary{" +
            "feiZaiCount=" + feiZaiCount +
            ", totalCount=" + totalCount +
            ", totalMoney=" + totalMoney +
            ", userName='" + userName + '\'' +
            '}';
    }
}
