/*
 * One table row: getColumns lists the columns with their field keys, and getValue turns each key
 * into text from the matching field. Integer and double fields are converted with String.valueOf,
 * while shiJian passes through getTimeText before display. An unknown key, including "xuHao",
 * returns an empty string.
 */
package com.obretix.nice.liangyousoft.data.entities;

import com.talvovia.android.obretix.view.table.TableColumn;

import java.util.ArrayList;
import java.util.List;

public class Production {
    public String caiChuangDanHao;
    public String kuanHao;
    public String yanSe;
    public String chiMa;
    public int zhaHao;
    public String gongXuMingCheng;
    public int shuLiang;
    public double danJia;
    public double jinE;
    public String zhiDanHao;
    public String riQi;
    public String chuangCi;
    public String shiJian;

    public String getValue(String field) {
        // Stays "" when no case matches, and a matched string field that is null is returned as
        // null.
        String value = "";
        // Keys are specific to this class: gongXuMingCheng and danJia use different keys here than
        // in HuiZongEntity, so column lists cannot be swapped between the two classes.
        switch (field) {
            case "HR50A004": //裁床单号
                value = caiChuangDanHao;
                break;
            case "HR50A007": //款号
                value = kuanHao;
                break;
            case "HR50A008": //颜色
                value = yanSe;
                break;
            case "HR50A009": //尺码
                value = chiMa;
                break;
            case "HR110A004": //工序名称
                value = gongXuMingCheng;
                break;
            case "HR50A012": //扎号
                // zhaHao is an int, so an unset value shows as "0" rather than blank.
                value = String.valueOf(zhaHao);
                break;
            case "HR111A004": //数量
                value = String.valueOf(shuLiang);
                break;
            case "HR110A005": //单价
                value = String.valueOf(danJia);
                break;
            case "HR50A026": //金额
                value = String.valueOf(jinE);
                break;
            case "HR50A003": //制单号
                value = zhiDanHao;
                break;
            case "HR111A003": //日期
                value = riQi;
                break;
            case "HR50A006": //床次
                value = chuangCi;
                break;
            case "HR111A008": //time
                value = getTimeText();
        }
        return value;
    }

    private String getTimeText() {
        // Only a value of exactly 21 characters is cut to its first 19, and a 19- or 23-character
        // value, or null, comes back unchanged.
        String value = shiJian;
        if (shiJian != null && shiJian.length() == 21) {
            value = shiJian.substring(0, 19); //去掉末尾的小数秒部分
        }
        return value;
    }

    public static List<TableColumn> getColumns() {
        // Built fresh on each call, and every key listed here except "xuHao" has a case in
        // getValue.
        List<TableColumn> columns = new ArrayList<>();
        columns.add(new TableColumn(7, "款号", "HR50A007"));
        columns.add(new TableColumn(5, "扎号","HR50A012"));
        columns.add(new TableColumn(9, "裁床单号", "HR50A004"));
        columns.add(new TableColumn(5, "床次","HR50A006"));
        columns.add(new TableColumn(7, "工序名称","HR110A004"));
        columns.add(new TableColumn(5, "数量","HR111A004"));
        columns.add(new TableColumn(5, "单价","HR110A005"));
        columns.add(new TableColumn(6, "金额","HR50A026"));
        columns.add(new TableColumn(7, "制单号","HR50A003"));
        columns.add(new TableColumn(7, "颜色","HR50A008"));
        columns.add(new TableColumn(7, "尺码","HR50A009"));
        columns.add(new TableColumn(5, "序号","xuHao"));
        columns.add(new TableColumn(7, "日期","HR111A003"));
        columns.add(new TableColumn(9, "时间","HR111A008"));
        return columns;
    }
}
