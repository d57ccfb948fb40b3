/*
 * One table row: getColumns defines the column list, each column carrying a field key, and
 * getValue maps that key back to a field as display text. Numeric fields go through
 * String.valueOf, and an unknown key yields an empty string. Keys are matched exactly, so a key
 * changed in getColumns must be changed in getValue as well.
 */
package com.obretix.nice.liangyousoft.data.entities;

import com.talvovia.android.obretix.view.table.TableColumn;

import java.util.ArrayList;
import java.util.List;

public class HuiZongEntity {
    public String danHao;
    public String gongHao;
    public String xingMing;
    public String gongXu;
    public String gongXuMingCheng;
    public double danJia;
    public int shuLiang;
    public double jinE;
    public String kuanHao;
    public String yanSe;
    public String chiMa;

    public String getValue(String field) {
        // Unknown keys, including "xuHao" from getColumns, match no case and return this "", while
        // a known key whose field is null returns null.
        String value = "";
        switch (field) {
            case "HR50A003": //制单号
                value = danHao;
                break;
            case "HR08A043": //工号
                value = gongHao;
                break;
            case "HR08A002": //姓名
                value = xingMing;
                break;
            case "HR50A005": //工序编号
                value = gongXu;
                break;
            case "HR45A003": //工序名称
                value = gongXuMingCheng;
                break;
            case "HR45A004": //单价
                // String.valueOf on a double keeps a decimal part, so 12 becomes "12.0" and 1.5
                // becomes "1.5".
                value = String.valueOf(danJia);
                break;
            case "HR111A004": //数量
                value = String.valueOf(shuLiang);
                break;
            case "HR50A026": //金额
                value = String.valueOf(jinE);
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
        }

        return value;
    }

    public static List<TableColumn> getColumns() {
        // A new list is built on every call, so callers may reorder or edit it without affecting
        // later calls.
        List<TableColumn> columns = new ArrayList<>();
        columns.add(new TableColumn(5, "序号", "xuHao"));
        columns.add(new TableColumn(7, "制单号","HR50A003"));
        columns.add(new TableColumn(7, "款号", "HR50A007"));
        columns.add(new TableColumn(7, "数量","HR111A004"));
        columns.add(new TableColumn(7, "工序名称","HR45A003"));
        columns.add(new TableColumn(7, "颜色", "HR50A008"));
        columns.add(new TableColumn(7, "尺码","HR50A009"));
        columns.add(new TableColumn(7, "工序","HR50A005"));
        columns.add(new TableColumn(5, "单价","HR45A004"));
        columns.add(new TableColumn(6, "金额", "HR50A026"));
        columns.add(new TableColumn(7, "工号","HR08A043"));
        columns.add(new TableColumn(7, "姓名", "HR08A002"));
        return columns;
    }


}
