/*
 * Reads garment piece records from a SQL Server database over plain JDBC. Two lookups return the
 * distinct HR49A005 or HR49A003 values for a given HR49A002 key, and searchRecords builds a
 * filtered join of HR46A, HR49A and HR45A into TalvoVia objects. Each method opens its own
 * connection through JdbcUtil and closes the result set, statement and connection in its finally
 * block. Each method turns failures into a BusinessException with a retry message, so callers
 * never receive a raw SQLException.
 */
package com.obretix.nice.liangyousoft.dao;

import android.text.TextUtils;

import common.base.app.core.error.exception.BusinessException;
import com.obretix.nice.liangyousoft.data.entities.MultiGongXu;
import com.obretix.nice.liangyousoft.data.entities.TalvoVia;
import com.obretix.nice.liangyousoft.db.JdbcUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class RecordQuery {

    /**
     * Returns each distinct HR49A005 value among HR49A rows whose HR49A002 equals key, or an empty
     * list when nothing matches. Any failure, including a connection error, is rethrown as
     * BusinessException code 1.
     */
    public static List<String> listYanSes(String key){
        Connection connection = null;
                   ResultSet rs = null;
PreparedStatement preparedStatement=null;

                   try {
                       connection = JdbcUtil.openConnection();
                       preparedStatement = connection.prepareStatement("select distinct HR49A005 from HR49A where HR49A002 =?");
                       preparedStatement.setString(1,key);
                       rs = preparedStatement.executeQuery();
                       List<String> codes = new ArrayList<>();
                       while (rs.next()){
                           String code = rs.getString("HR49A005");
                           codes.add(code);
                       }
       return codes;
                   } catch (Exception e) {
       throw new BusinessException(1,  "查询数据失败，请重试");
                   } finally {
                       JdbcUtil.closeResultSet(rs);
                       JdbcUtil.closeStatement(preparedStatement);
                       JdbcUtil.closeConnection(connection);
                   }
    }

    /**
     * Same query shape as listYanSes but collects distinct HR49A003 values. Rows keep whatever
     * order the database returns, since no sorting is applied here.
     */
    public static List<String> listChiMas(String key){
        Connection connection = null;
                   ResultSet rs = null;
   PreparedStatement preparedStatement=null;

                   try {
                       connection = JdbcUtil.openConnection();
                       preparedStatement = connection.prepareStatement("select distinct HR49A003 from HR49A where HR49A002 =?");
                       preparedStatement.setString(1,key);
                       rs = preparedStatement.executeQuery();
                       List<String> names = new ArrayList<>();
                       while (rs.next()){
                           String name = rs.getString("HR49A003");
                           names.add(name);
                       }
       return names;
                   } catch (Exception e) {
       throw new BusinessException(1,  "查询数据失败，请重试");
                   } finally {
                       JdbcUtil.closeResultSet(rs);
                       JdbcUtil.closeStatement(preparedStatement);
                       JdbcUtil.closeConnection(connection);
                   }
    }

    /**
     * The SQL text and the parameter binding are built in lockstep. Placeholders appear first for
     * HR49A027 in the subquery, then one for each entry of ms, then HR49A002, then the optional
     * size and color filters, and the binding below must follow exactly that order. In this
     * mapping zhaHao filters HR49A027 and kuanHao filters HR49A002.
     */
    public static List<TalvoVia> searchRecords(List<MultiGongXu> ms, String kuanHao, String zhaHao, String chima,
                                     String color){
        StringBuilder multi = new StringBuilder();
// A null or empty ms adds no IN clause at all, so every HR49A023 value is allowed rather than
// none.
if((ms!=null)&&(ms.size()>0)) {
    // HR49A023 is compared as varchar, matching the string values bound with setString below.
    multi.append(" and  cast(HR49A023 as varchar)  in (");
    for (MultiGongXu m : ms) {
        multi.append("?");
        multi.append(",");
    }
    // Drops the trailing comma; with two entries the clause becomes " and cast(HR49A023 as
    // varchar) in (?,?) ".
    multi.deleteCharAt(multi.length() - 1);
    multi.append(") ");
}
        String sql2 = "select  A.*,B.*,C.HR45A004,C.HR45A003,HR49A006 HR50A033,  HR49A006 shuliang FROM HR46A A LEFT " +
                "JOIN HR49A B ON B.HR49A001=A.HR46A001 and HR49A002=HR46A005 and HR49A026 = HR46A037 left join HR45A C on " +
                "c.HR45A001=A.HR46A005  and HR46A037 = HR45A013  and c.HR45A002=b.HR49A023 where    hr49a001  in  (select distinct HR49A001 from HR49A where HR49A027=?) "
                +multi.toString();
        // The subquery lists only HR111A001 values that do not start with HD, so only those values
        // exclude rows by HR49A007.
        sql2+="  and  HR49A002=?  and HR49A007 not in  (select HR111A001 from  HR111A where HR111A001 not like 'HD%') ";

        // Filters are added only for non-empty values, since TextUtils.isEmpty treats null and the
        // empty string alike. The binding below uses the same test, so the placeholder and value
        // counts stay equal.
        if (!TextUtils.isEmpty(chima)) {
            sql2+=" and HR49A003 = ? ";
        }

        if (!TextUtils.isEmpty(color)) {
            sql2+=" and HR49A005 = ? ";
        }

        Connection connection = null;
        ResultSet rs = null;
PreparedStatement preparedStatement = null;
        try {
            connection = JdbcUtil.openConnection();
            preparedStatement = connection.prepareStatement(sql2);
            preparedStatement.setString(1, zhaHao);

          // Trace with two ms entries, a size and a color: 1 is zhaHao, 2 and 3 are the step
          // numbers, 4 is kuanHao, 5 is the size and 6 is the color.
          int index = 2;

            if ((ms != null) && (ms.size() > 0)) {
                for (MultiGongXu m : ms) {
                    // String.valueOf turns gongXuHao into text to match the varchar cast in the IN
                    // clause.
                    preparedStatement.setString(index, String.valueOf(m.gongXuHao));
                    index++;
                }
            }

           preparedStatement.setString(index, kuanHao);
           index++;

            if (!TextUtils.isEmpty(chima)) {
                preparedStatement.setString(index, chima);
                index++;
            }

            if (!TextUtils.isEmpty(color)) {
                preparedStatement.setString(index, color);
                index++;
            }

            rs = preparedStatement.executeQuery();
            List<TalvoVia> result = new ArrayList<>();
            while (rs.next()) {
                TalvoVia talvoVia = new TalvoVia();
                talvoVia.tiaoMa = rs.getString("HR49A007");
                talvoVia.caiChuangDanHao = rs.getString("HR46A001");
                talvoVia.chuangCi = rs.getString("HR46A004");
                talvoVia.kuanHao = rs.getString("HR46A005");

                talvoVia.gongXuBianHao = rs.getString("HR49A023");
                talvoVia.gongXuMingCheng = rs.getString("HR45A003");
                talvoVia.yanSe = rs.getString("HR49A005");
                talvoVia.chiMa = rs.getString("HR49A003");
                talvoVia.currentZhaHao = rs.getString("HR49A022");

                // shuliang is an alias of HR49A006 in the select list; the same column is also
                // exposed as HR50A033 but is not read here.
                talvoVia.shuLiang = rs.getInt("shuliang");
                talvoVia.xingMing = rs.getString("HR46A022");
                talvoVia.zhiDanHao = rs.getString("HR46A002");

                result.add(talvoVia);
            }
            return result;
        }catch (Exception e){
            e.printStackTrace();
            // BusinessException is passed through unchanged. Any other exception has its stack
            // trace printed and becomes the generic code 1 error.
            if(e instanceof  BusinessException){
                throw (BusinessException) e;
            }else{
                throw new BusinessException(1,  "查询数据失败，请重试");
            }
        }finally {
            JdbcUtil.closeResultSet(rs);
            JdbcUtil.closeStatement(preparedStatement);
            JdbcUtil.closeConnection(connection);
        }
    }
}
