/*
 * Extends the scanned record with danJia, jinE and shiJian for a detail table. getMingXiColumns
 * and getMingXiValue form their own key set, separate from the inherited getColumns and getValue,
 * so a key must be read with the method that belongs to the same list. Date text comes from the
 * inherited getRiQiText and time text from a local getTimeText.
 */
package com.obretix.nice.liangyousoft.data.entities;

import com.talvovia.android.obretix.view.table.TableColumn;

import java.util.ArrayList;
import java.util.List;

public class TalvoViaMingXi extends TalvoVia {

    public double danJia;
    public double jinE;
    public String shiJian;

    public String getMingXiValue(String field) {
        // Unknown keys such as "xuHao" return "", and null string fields are returned as null.
        String value = "";
        switch (field) {
            case "HR08A002": //姓名
                value = xingMing;
                break;
            case "HR50A007": //款号
                value = kuanHao;
                break;
            case "HR110A004": //工序名称
                value = gongXuMingCheng;
                break;
            case "HR111A004": //数量
                // Reports shuLiang, not getCount.
                value = String.valueOf(shuLiang);
                break;
            // Here "HR111A003" gives the date, while the inherited getValue maps the same key to
            // gongHao.
            case "HR111A003": //日期
                // Sets riQi to the current moment if it was null.
                value = getRiQiText();
                break;
            case "HR50A008": //颜色
                value = yanSe;
                break;
            case "HR50A009": //尺码
                value = chiMa;
                break;
            case "HR45A015": //工序编号
                value = gongXuBianHao;
                break;
            case "HR08A043": //工号
                value = gongHao;
                break;
            case "HR50A004": //裁床单号
                value = caiChuangDanHao;
                break;
            case "HR45A004": //单价
                value = String.valueOf(danJia);
                break;
            case "HR50A026": //金额
                value = String.valueOf(jinE);
                break;
            case "HR50A012": //当前扎号
                // currentZhaHao is a String, so it passes through without conversion.
                value = currentZhaHao;
                break;
            case "HR50A003": //制单号
                value = zhiDanHao;
                break;
            case "HR111A008": //time
                value = getTimeText();
        }
        return value;
    }

    private String getTimeText() {
        // Exactly 21 characters are cut to the first 19, and any other length or null is returned
        // as is.
        String value = shiJian;
        if (shiJian != null && shiJian.length() == 21) {
            value = shiJian.substring(0, 19); //去掉末尾的小数秒部分
        }
        return value;
    }

    public static List<TableColumn> getMingXiColumns() {
        // Every key except "xuHao" has a case in getMingXiValue, while danJia and jinE have cases
        // but no column in this list.
        List<TableColumn> columns = new ArrayList<>();
        columns.add(new TableColumn(4, "序号", "xuHao"));
        columns.add(new TableColumn(5, "姓名","HR08A002"));
        columns.add(new TableColumn(5, "款号", "HR50A007"));
        columns.add(new TableColumn(7, "工序名称","HR110A004"));
        columns.add(new TableColumn(5, "数量","HR111A004"));
        columns.add(new TableColumn(9, "时间", "HR111A008"));
        columns.add(new TableColumn(9, "日期", "HR111A003"));
        columns.add(new TableColumn(8, "工序编号","HR45A015"));
        columns.add(new TableColumn(6, "工号","HR08A043"));
        columns.add(new TableColumn(5, "颜色","HR50A008"));
        columns.add(new TableColumn(5, "尺码","HR50A009"));
        columns.add(new TableColumn(7, "当前扎号","HR50A012"));
        columns.add(new TableColumn(7, "制单号","HR50A003"));
        columns.add(new TableColumn(9,"裁床单号","HR50A004"));
        return columns;
    }
}
