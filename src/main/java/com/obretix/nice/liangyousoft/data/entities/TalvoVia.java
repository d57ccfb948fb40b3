/*
 * A scanned record shown as a table row: getColumns lists columns with field keys, and getValue
 * turns each key into text from the matching field. Date and time text come from DateFormats, with
 * riQi filled in on demand and currentTime read from the clock on every call. getCount chooses
 * between the stored quantity and an edited one.
 */
package com.obretix.nice.liangyousoft.data.entities;

import base.app.core.lib.common.util.DateFormats;

import com.talvovia.android.obretix.view.table.TableColumn;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class TalvoVia {

    public String gongHao;
    public String caiChuangDanHao;
    public String chuangCi;
    public String kuanHao;
    public String gongXuBianHao;
    public String gongXuMingCheng;
    public String yanSe;
    public String chiMa;
    public String currentZhaHao;
    public int shuLiang;

    /**
     * Zero or negative means no edit, as getCount checks.
     */
    public int shuLiangOverride; //修改后的数量
    public String workerId;

    public String tiaoMa;

    public String xingMing;
    /**
     * A java.sql.Date that getRiQiText sets to the current moment while it is still null.
     */
    public Date riQi;
    public String zhiDanHao;

    public String getRiQiText() {
        // Storing the date here means every later call returns the same date instead of a new
        // clock reading.
        if (riQi == null) {
            riQi = new Date(System.currentTimeMillis());
        }
        return DateFormats.DATE_FORMAT.format(riQi);
    }

    public String getCurrentTimeText() {
        // Not stored, so two calls can return different text.
        return DateFormats.TIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取数量，修改后的数量有效时优先使用
     */
    public int getCount() {
        // With shuLiang 10, an override of 8 gives 8, while an override of 0, -1 or 10 gives 10.
        return (shuLiangOverride > 0 && shuLiangOverride != shuLiang ? shuLiangOverride : shuLiang);
    }

    public String getValue(String field) {
        // Unknown keys return this "", and a matched string field that is null returns null.
        String value = "";
        switch (field) {
            case "HR45A003": //工序名称
                value = gongXuMingCheng;
                break;
            case "HR49A022": //当前扎号
                value = currentZhaHao;
                break;
            case "shuliang": //数量
                // Uses the stored shuLiang, not getCount, so an override does not show in this
                // column.
                value = "" + shuLiang;
                break;
            case "HR46A022": //姓名
                value = xingMing;
                break;
            case "riqi": //日期
                // Reading this key also sets riQi if it was null.
                value = getRiQiText();
                break;
            case "currentTime"://当前时间
                value = getCurrentTimeText();
                break;
            case "HR111A003"://工号
                value = gongHao;
                break;
            case "HR46A001"://裁床单号
                value = caiChuangDanHao;
                break;
            case "HR49A005"://颜色
                value = yanSe;
                break;
            case "HR49A003": //尺码
                value = chiMa;
                break;
            case "HR46A004"://床次
                value = chuangCi;
                break;
            case "HR46A002"://制单号
                value = zhiDanHao;
                break;
            case "HR46A005"://款号
                value = kuanHao;
                break;
            case "tiaoma": //条码号
                value = tiaoMa;
                break;
        }

        return value;
    }

    public static List<TableColumn> getColumns() {
        // Each key listed here except "xuHao" has a matching case in getValue.
        List<TableColumn> columns = new ArrayList<>();
        columns.add(new TableColumn(5, "序号", "xuHao"));
        columns.add(new TableColumn(7, "工序名称", "HR45A003"));
        columns.add(new TableColumn(7, "当前扎号","HR49A022"));
        columns.add(new TableColumn(5, "数量","shuliang"));
        columns.add(new TableColumn(9, "款号","HR46A005"));
        columns.add(new TableColumn(7, "制单号","HR46A002"));
        columns.add(new TableColumn(5, "尺码","HR49A003"));
        columns.add(new TableColumn(5, "颜色","HR49A005"));
        columns.add(new TableColumn(8, "日期","riqi"));
        columns.add(new TableColumn(10, "当前时间","currentTime"));
        columns.add(new TableColumn(5, "姓名","HR46A022"));
        columns.add(new TableColumn(6, "工号","HR111A003"));
        columns.add(new TableColumn(9,"裁床单号","HR46A001"));
        columns.add(new TableColumn(6,"床次","HR46A004"));
        columns.add(new TableColumn(9,"条码", "tiaoma"));
        return columns;
    }

}
