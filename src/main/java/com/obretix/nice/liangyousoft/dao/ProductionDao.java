/*
 * Reads and writes production records in a database over JDBC, using T-SQL (isnull, top, CONVERT
 * styles, row_number). It looks up workers by card or barcode, finds unrecorded bundle barcodes,
 * saves recorded work, signs workers in, edits quantities, pages through production lists and
 * summaries, and serves a few setting lookups. Every method is static and self-contained: it opens
 * a connection through JdbcUtil, runs one or two prepared statements, copies columns onto entity
 * fields, and closes the result set, statement and connection in a finally block. Failures surface
 * as BusinessException, with code 2 where a single-record lookup finds nothing and code 1 for
 * other failures. The two write paths, saveZhaMas and updateQuantity, each run their statements in
 * one transaction.
 */
package com.obretix.nice.liangyousoft.dao;

import android.support.annotation.NonNull;

import common.base.app.core.error.exception.BusinessException;

import com.obretix.nice.liangyousoft.db.JdbcUtil;
import com.obretix.nice.liangyousoft.data.entities.DatabaseConfig;
import com.obretix.nice.liangyousoft.data.entities.FixedGongXuSetting;
import com.obretix.nice.liangyousoft.data.entities.FixedYuanGongSetting;
import com.obretix.nice.liangyousoft.data.entities.HuiZongEntity;
import com.obretix.nice.liangyousoft.data.entities.KuanHao;
import com.obretix.nice.liangyousoft.data.entities.ModifyDataCause;
import com.obretix.nice.liangyousoft.data.entities.MultiGongXu;
import com.obretix.nice.liangyousoft.data.entities.Production;
import com.obretix.nice.liangyousoft.data.entities.ProductionSummary;
import com.obretix.nice.liangyousoft.data.entities.TalvoVia;
import com.obretix.nice.liangyousoft.data.entities.TalvoViaMingXi;
import com.obretix.nice.liangyousoft.data.entities.TalvoViaSummary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so no state passes between calls; each method gets and releases its own
 * connection through JdbcUtil, and callers may invoke them in any order.
 */
class ProductionDao {

    /**
     * Looks up a worker whose HR08A043 equals cardNo and returns HR08A043 as workerNo, HR08A002 as
     * workerName and HR08A001 as workerId. The process fields are left blank because the query
     * reads no process table. If no row matches, it throws BusinessException code 2. A SQL or
     * connection failure becomes code 1.
     */
    public static TalvoViaSummary getTalvoViaSummary(String cardNo) {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        TalvoViaSummary summary = null;

        try {

            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement("select HR08A043,HR08A002,HR08A001 " +
                    "from HR08A " +
                    " where HR08A043=? ");

            select.setString(1, cardNo);
            result = select.executeQuery();
            // Only the first matching row is read; any further rows with the same HR08A043 are
            // ignored.
            if (result.next()) {
                summary = new TalvoViaSummary();
                summary.workerNo = result.getString("HR08A043");
                summary.workerName = result.getString("HR08A002");
                // Blank strings rather than null, so callers that show or compare the process code
                // and name get an empty value instead of a null.
                summary.gongXuCode = "";
                summary.gongXuName = "";
                summary.workerId = result.getString("HR08A001");
            }

            // The throw sits inside the try, so it passes through the catch below, and that catch
            // has to tell it apart from real database errors.
            if (summary == null) {
                throw new BusinessException(2, "未查询到数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Without this check the code-2 not-found exception thrown above would be converted
            // into a generic code-1 failure, and callers could no longer tell an empty result from
            // a broken query.
            if (e instanceof BusinessException) {
                throw (BusinessException)e;
            } else {
                throw new BusinessException(1, "查询数据失败，请重试");
            }
        } finally {
            // Closed in reverse order of creation. Each variable can still be null if an earlier
            // step threw, and JdbcUtil receives it as it is.
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }

        return summary;
    }

    /**
     * Resolves a barcode (TiaoXingMa in YuanGongGongXu_Z) to the worker assigned to it and that
     * worker's process. It returns workerNo, workerName, workerId, gongXuCode and gongXuName. It
     * throws code 2 when the barcode has no row and code 1 on any other failure.
     */
    public static TalvoViaSummary getTalvoViaSummaryByBarcode(String barcode) {
        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        TalvoViaSummary summary = null;

        try {

            connection = JdbcUtil.openConnection();
            // Left joins keep the YuanGongGongXu_Z row even if HR08A or GongXuSheZhi has no match;
            // the worker name, worker id or process name then come back null.
            select = connection.prepareStatement("select YuanGongGongHao,HR08A002,GongXuBianHao,GongXuMingCheng,HR08A001 " +
                    "from YuanGongGongXu_Z a " +
                    " left join  HR08A b on HR08A043=YuanGongGongHao " +
                    "left join GongXuSheZhi c on  c.BianHao=GongXuBianHao " +
                    " where TiaoXingMa=? ");

            select.setString(1, barcode);
            result = select.executeQuery();
            // Unlike the card lookup, this loops over every matching row and replaces summary each
            // time. With several rows for one barcode, the result reflects the last row the
            // database returned.
            while (result.next()) {
                summary = new TalvoViaSummary();
                summary.workerNo = result.getString("YuanGongGongHao");
                summary.workerName = result.getString("HR08A002");
                summary.gongXuCode = result.getString("GongXuBianHao");
                summary.gongXuName = result.getString("GongXuMingCheng");
                summary.workerId = result.getString("HR08A001");
            }

            if (summary == null) {
                throw new BusinessException(2, "未查询到数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BusinessException) {
                throw (BusinessException)e;
            } else {
                throw new BusinessException(1, "查询数据失败，请重试");
            }
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return summary;
    }

    /**
     * Lists the processes assigned to a worker. The parameter is compared with HR08A001, not with
     * HR08A043 as in getTalvoViaSummary, so callers must pass the value that column holds.
     */
    public static List<FixedGongXuSetting> listGongXuByCard(String cardNo) {
        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<FixedGongXuSetting> list = null;

        try {

            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement("select GongXuBianHao,GongXuMingCheng from YuanGongGongXu_Z a " +
                    " left join  HR08A b on HR08A043=YuanGongGongHao " +
                    " left join GongXuSheZhi " +
                    " c on  c.BianHao=GongXuBianHao where  HR08A001=?");

            select.setString(1, cardNo);
            result = select.executeQuery();
            // Created only after the query succeeds. A worker with no assignments gives an empty
            // list, not code 2, and the method returns a non-null list whenever it does not throw.
            list = new ArrayList<>();
            while (result.next()) {
                FixedGongXuSetting setting = new FixedGongXuSetting();
                setting.gongXuHao = result.getString("GongXuBianHao");
                setting.gongXuName = result.getString("GongXuMingCheng");
                list.add(setting);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BusinessException) {
                throw (BusinessException)e;
            } else {
                throw new BusinessException(1, "查询数据失败，请重试");
            }
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return list;
    }

    /**
     * Returns every GongXuSheZhi entry as a code/name pair. No parameters are bound and the rows
     * come back in database order.
     */
    public static List<FixedGongXuSetting> listAllGongXuSettings() {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<FixedGongXuSetting> list = null;

        try {

            connection = JdbcUtil.openConnection();
            // isnull(...,'') turns a null name into an empty string, so both null and empty names
            // are filtered out by the single <> '' test.
            select = connection.prepareStatement(
                    "select BianHao,GongXuMingCheng from GongXuSheZhi where isnull(GongXuMingCheng,'')<>'' "
            );
            result = select.executeQuery();
            list = new ArrayList<>();
            while (result.next()) {
                FixedGongXuSetting setting = new FixedGongXuSetting();
                setting.gongXuHao = result.getString("BianHao");
                setting.gongXuName = result.getString("GongXuMingCheng");
                list.add(setting);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing inside this try throws BusinessException, so every failure is reported with
            // code 1.
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }

        return list;
    }

    /**
     * Finds the first barcode row (HR49A) of bundle zhaHao on line lineNo that has not yet been
     * recorded in HR111A, together with its cutting-order header (HR46A) and process (HR45A).
     * multiGongXu switches between two SQL texts, and the parameters are bound differently for
     * each. It throws code 2 when no unrecorded row exists and code 1 on other failures.
     */
    public static TalvoVia findTalvoVia(String zhaHao, String lineNo, boolean multiGongXu) {

        // Single-process query. Subquery bb takes each recorded HR111A001 not starting with 'HD',
        // treats it as a number, adds one and left-pads to ten digits, so '0000000041' gives code
        // '0000000042'. That successor joins the current row on HR49A007 and HR49A022. When the
        // previous barcode was recorded with a positive HR111A004, shuliang takes that recorded
        // quantity; otherwise it falls back to HR49A006. Rows whose own HR49A007 is already
        // recorded (non-'HD') are excluded.
        String sql = "select  A.*,B.*," +
                "C.HR45A004,C.HR45A003,HR49A006 HR50A033, case when isnull(HR111A004,0)>0 then HR111A004 else HR49A006 end shuliang " +
                "FROM HR46A A " +
                "LEFT JOIN HR49A B ON B.HR49A001=A.HR46A001 and HR49A002=HR46A005 and HR49A026 = HR46A037  " +
                "left join HR45A C on c.HR45A001=A.HR46A005  and HR46A037 = HR45A013  and c.HR45A002=b.HR49A023   " +
                "left join (select RIGHT('0000000000'+cast(cast(HR111A001 as numeric(18,0))+1 as nvarchar(10)),10) code,HR111A001,HR111A003,HR111A004,a.HR49A022 zhahao " +
                "from HR111A  left join HR49A a  on a.HR49A007=HR111A001  " +
                " left join HR49A b on b.Hr49A007=RIGHT('0000000000'+cast(cast(HR111A001 as numeric(18,0))+1 as nvarchar(10)),10) " +
                " where isnull(b.Hr49A023,'')<>1 and  HR111A001 not like 'HD%')bb" +
                "     on isnull(HR49A007,'')=isnull(code,'') and isnull(HR49A022,'')=isnull(zhahao,'') " +
                "   where    HR49A027=? and  HR45A015=?  and HR49A007 not in  (select HR111A001 from  HR111A where HR111A001 not like 'HD%')";

        // Multi-process query. Subquery D finds the bundle's highest already-recorded HR49A007 and
        // the summed HR111A004 recorded against it. The outer WHERE pins B.HR49A007 to the
        // bundle's lowest barcode on this line that is not yet recorded. shuliang is that recorded
        // sum when above zero, else HR49A006.
        if (multiGongXu) {

            sql = "select  A.*,B.*," +
                    "C.HR45A004,C.HR45A003,HR50A033, case when isnull(HR50A033,0)>0 then HR50A033 else HR49A006 end shuliang " +
                    "FROM HR46A A " +
                    "LEFT JOIN HR49A B ON B.HR49A001=A.HR46A001 and HR49A002=HR46A005 and HR49A026 = HR46A037 " +
                    "left join HR45A C on c.HR45A001=A.HR46A005  and HR46A037 = HR45A013  and c.HR45A002=b.HR49A023 " +
                    "left join  (select  HR49A027,isnull(HR111A004,0) HR50A033 from   (select max(HR49A007)HR49A007,min(HR49A027)HR49A027 from HR49A  where    HR49A027=?  and HR49A007   in  (select HR111A001 from  HR111A)) bb " +
                    " left join (select  sum(HR111A004)HR111A004,HR111A001 from  HR111A group  by  HR111A001) aa  on HR49A007=HR111A001 ) D " +
                    " on B.HR49A027=isnull(D.HR49A027,'') " +
                    "   where 1=1  and B.HR49A007=(select min(HR49A007)HR49A007 from HR49A where    HR49A027=?  and  HR45A015=? " +
                    "   and HR49A007 not in  (select HR111A001 from  HR111A where HR111A001 not like 'HD%')) " ;
        }

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        TalvoVia talvoVia = null;

        try {

            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement(sql);
            // The multi-process text has three placeholders: bundle for subquery D, bundle again
            // for the min(HR49A007) subquery, then line code. The single-process text has only
            // bundle and line code. Reordering the SQL requires changing these indexes with it.
            if (multiGongXu) {
                select.setString(1, zhaHao);
                select.setString(2, zhaHao);
                select.setString(3, lineNo);
            } else {
                select.setString(1, zhaHao);
                select.setString(2, lineNo);
            }

            result = select.executeQuery();
            // Only the first row is mapped. The multi-process query is pinned to one barcode, but
            // the single-process one can match several rows and relies on database order for which
            // comes first.
            if (result.next()) {
                talvoVia = new TalvoVia();
                talvoVia.tiaoMa = result.getString("HR49A007");
                talvoVia.caiChuangDanHao = result.getString("HR46A001");
                talvoVia.chuangCi = result.getString("HR46A004");
                talvoVia.kuanHao = result.getString("HR46A005");
                talvoVia.gongXuBianHao = result.getString("HR49A023");
                talvoVia.gongXuMingCheng = result.getString("HR45A003");
                talvoVia.yanSe = result.getString("HR49A005");
                talvoVia.chiMa = result.getString("HR49A003");
                talvoVia.currentZhaHao = result.getString("HR49A022");
                // Column alias from the CASE in whichever SQL ran; getInt truncates any fractional
                // quantity.
                talvoVia.shuLiang = result.getInt("shuliang");
                talvoVia.xingMing = result.getString("HR46A022");
                talvoVia.zhiDanHao = result.getString("HR46A002");
            }

            if (talvoVia == null) {
                throw new BusinessException(2, "未查询到数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BusinessException) {
                throw (BusinessException)e;
            } else {
                throw new BusinessException(1, "查询数据失败，请重试");
            }
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return talvoVia;
    }

    /**
     * Finds a work record already saved in HR111A for one worker (d.HR08A001 = cardNo) on one
     * line. Its HR111A003 must lie between date1 and date2 inclusive, and its bundle HR49A027 must
     * match zhaHao. It fills the same TalvoVia fields as findTalvoVia, plus gongHao and riQi,
     * reading them from HR50A and HR111A. It throws code 2 if nothing matches and code 1 on other
     * failures.
     */
    public static TalvoVia findTalvoViaByDateRange(String zhaHao, String lineCode,
                                             String cardNo, String date1, String date2) {
        // HR110A004=HR45A003 is the T-SQL alias form, so the process name from HR45A is read below
        // under the column name HR110A004.
        String sql = "select  HR50A001,HR50A003,a.HR50A004," +
                "a.HR50A006, a.HR50A007,HR50A046,HR50A010,HR50A008,HR50A009,a.HR50A012,a.HR50A005," +
                "HR110A004=HR45A003,   HR111A002,HR08A043,HR08A002,HR111A003,HR111A004,HR49A027 " +
                " from   HR50A a LEFT JOIN   HR111A b on HR50A001=HR111A001 " +
                "LEFT JOIN    HR08A d on HR111A002=HR08A001   " +
                "left join Department aa on BuMenDaiHao=isnull(HR08A005,'') " +
                "   left join     HR45A e on HR50A007=HR45A001 and HR50A005=HR45A002 and  HR50A046 = HR45A013 " +
                "    left join  HR49A f on HR49A007=HR50A001 " +
                " where   HR111A003>=? and HR111A003<=?   AND  HR45A015=? AND d.HR08A001=? " +
                " AND (HR49A027 like  ?) ";

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        TalvoVia talvoVia = null;

        try {

            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement(sql);

            select.setString(1, date1);
            select.setString(2, date2);
            select.setString(3, lineCode);
            select.setString(4, cardNo);
            // Bound to a LIKE condition, so '%' or '_' inside zhaHao act as wildcards; without
            // them it matches the bundle value exactly.
            select.setString(5, zhaHao);

            result = select.executeQuery();
            if (result.next()) {
                talvoVia = new TalvoVia();
                talvoVia.tiaoMa = result.getString("HR50A001");
                talvoVia.caiChuangDanHao = result.getString("HR50A004");
                talvoVia.kuanHao = result.getString("HR50A007");
                talvoVia.yanSe = result.getString("HR50A008");
                talvoVia.chiMa = result.getString("HR50A009");
                talvoVia.currentZhaHao = result.getString("HR50A012");
                talvoVia.gongXuBianHao = result.getString("HR50A005");
                talvoVia.gongXuMingCheng = result.getString("HR110A004");
                talvoVia.gongHao = result.getString("HR08A043");
                talvoVia.xingMing = result.getString("HR08A002");
                // Read as a java.sql.Date from HR111A003, while the date bounds above are bound as
                // strings and converted by the database.
                talvoVia.riQi = result.getDate("HR111A003");
                talvoVia.shuLiang = result.getInt("HR111A004");
                talvoVia.zhiDanHao = result.getString("HR50A003");
                talvoVia.chuangCi = result.getString("HR50A006");
            }

            if (talvoVia == null) {
                throw new BusinessException(2, "未查询到数据");
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BusinessException) {
                throw (BusinessException)e;
            } else {
                throw new BusinessException(1, "查询数据失败，请重试");
            }
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return talvoVia;
    }

    /**
     * Saves a batch of recorded barcodes in two steps: one HR111A row per item (barcode, workerId,
     * date text, count, current time text), then one HR50A row per item with the barcode's
     * details. Both batches commit together, so the two tables gain the same set of barcodes or,
     * if an exception is raised before the commit, neither batch is committed. It returns true on
     * success and otherwise throws BusinessException code 1. A null list fails at the first loop
     * and is also reported as code 1.
     */
    public static boolean saveZhaMas(@NonNull List<TalvoVia> zhaMas) {
        Connection connection = null;
        PreparedStatement insertHR111 = null;
        PreparedStatement insertHR50 = null;

        try {
            connection = JdbcUtil.openConnection();
            // Turning off auto-commit makes both executeBatch calls part of one transaction that
            // only the commit below makes permanent.
            connection.setAutoCommit(false);
            insertHR111 = connection.prepareStatement(
                    "insert into HR111A (HR111A001, HR111A002, HR111A003, HR111A004, HR111A008) " +
                            "values (?, ?, ?, ?, ?) "
            );
            // Every item's parameters are set and added to the batch; nothing reaches the database
            // until executeBatch.
            for (TalvoVia talvoVia : zhaMas) {
                insertHR111.setString(1, talvoVia.tiaoMa);
                insertHR111.setString(2, talvoVia.workerId);
                insertHR111.setString(3, talvoVia.getRiQiText());
                insertHR111.setDouble(4, talvoVia.getCount());
                insertHR111.setString(5, talvoVia.getCurrentTimeText());
                insertHR111.addBatch();
            }
            // HR111A is written before HR50A. Later queries in this class join HR50A001 to
            // HR111A001, and both rows land in the same commit.
            insertHR111.executeBatch();
            // HR50A036, HR50A039, HR50A046 and HR50A047 are fixed literals in the SQL, so only the
            // twelve placeholders are bound per item.
            insertHR50 = connection.prepareStatement(
                    "insert into HR50A (HR50A001, HR50A023, HR50A033, HR50A004, HR50A007, HR50A008, HR50A009, " +
                            "HR50A012, HR50A005, HR50A006, HR50A024, HR50A036, HR50A039, HR50A046, " +
                            "HR50A047, HR50A003) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'gc_nolocation', 'gc_lock', '1', '1', ?);"
            );
            for (TalvoVia talvoVia : zhaMas) {
                insertHR50.setString(1, talvoVia.tiaoMa);
                insertHR50.setString(2, talvoVia.gongHao);
                insertHR50.setInt(3, talvoVia.shuLiang);
                insertHR50.setString(4, talvoVia.caiChuangDanHao);
                insertHR50.setString(5, talvoVia.kuanHao);
                insertHR50.setString(6, talvoVia.yanSe);
                insertHR50.setString(7, talvoVia.chiMa);
                insertHR50.setString(8, talvoVia.currentZhaHao);
                insertHR50.setString(9, talvoVia.gongXuBianHao);
                insertHR50.setString(10, talvoVia.chuangCi);
                // shuLiang fills both HR50A033 (index 3) and HR50A024 (index 11). updateQuantity
                // later rewrites HR50A033 from HR111A totals, but not HR50A024.
                insertHR50.setInt(11, talvoVia.shuLiang);
                insertHR50.setString(12, talvoVia.zhiDanHao);
                insertHR50.addBatch();
            }
            insertHR50.executeBatch();
            // Auto-commit is restored only after a successful commit, because the connection is
            // handed back to JdbcUtil.closeConnection afterwards.
            connection.commit();
            connection.setAutoCommit(true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BusinessException) {
                throw (BusinessException)e;
            } else {
                throw new BusinessException(1, "查询数据失败，请重试");
            }
        } finally {
            // Statements close in reverse order of creation. insertHR50 is still null if the
            // HR111A batch failed.
            JdbcUtil.closeStatement(insertHR50);
            JdbcUtil.closeStatement(insertHR111);
            JdbcUtil.closeConnection(connection);
        }
    }

    /**
     * Records a sign-in for the worker whose HR08A001 equals cardNo, as one INSERT...SELECT into
     * HR16A built from that HR08A row and the server clock. It returns true when a row was
     * inserted. It returns false when the card is unknown, the worker's HR08A003 is empty, or a
     * matching sign-in already exists. Any failure throws code 1.
     */
    public static boolean signIn(String cardNo) {
        Connection connection = null;
        PreparedStatement signIn = null;

        try {
            connection = JdbcUtil.openConnection();
            // Style 120 renders 'yyyy-mm-dd hh:mi:ss'. Substring from 0 with length 17 yields the
            // first 16 characters, up to the minute, and style 24 cut to 5 characters gives
            // 'hh:mi'. The duplicate check joins the HR08A001 value cast to nvarchar(4) with only
            // the first 15 characters, which end at the tens digit of the minute. So 08:31 and
            // 08:39 fall in the same bucket and the second sign-in is skipped, while 08:41 is
            // inserted.
            signIn = connection.prepareStatement(
                    "Insert   HR16A " +
                            "select HR08A003 ,subString(CONVERT(varchar(100), GETDATE(), 120),0,17) HR16A002," +
                            "CONVERT(varchar(10), GETDATE(), 120)HR16A003," +
                            " subString(CONVERT(varchar(100), GETDATE(), 24),0,6)HR16A004," +
                            "'ShouJi' HR16A005,0 HR16A006,HR08A001 from  HR08A where HR08A001=? " +
                            " and    cast(HR08A001 as nvarchar(4)) +subString(CONVERT(varchar(100), GETDATE(), 120),0,16) " +
                            "not in ( select cast(HR16A007 as nvarchar(4)) +subString(CONVERT(varchar(100), HR16A002, 120),0,16) from  HR16A)" +
                            "   and  isnull(HR08A003,'')<>''"
            );
            signIn.setString(1, cardNo);
            int result = signIn.executeUpdate();
            // executeUpdate returns the inserted row count: 1 for a new sign-in, 0 when the SELECT
            // found no qualifying row.
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(1, "签到失败");
        } finally {
            JdbcUtil.closeStatement(signIn);
            JdbcUtil.closeConnection(connection);
        }
    }

    /**
     * Overwrites the recorded quantity and reason of HR111A rows for one worker, line and bundle
     * within a date range, then refreshes HR50A033 from the HR111A totals. Both statements share
     * one transaction. It returns true once committed and otherwise throws code 1.
     */
    public static boolean updateQuantity(String zhaHao, String lineCode, String cardNo,
                                         String startDate, String endDate, String reason, String count) {
        Connection connection = null;
        PreparedStatement updateHR111a = null;
        PreparedStatement updateHR50A = null;

        try {
            connection = JdbcUtil.openConnection();
            connection.setAutoCommit(false);
            // The update targets alias b (HR111A). The joins narrow it to rows in [startDate,
            // endDate] on line lineCode, for the worker with HR08A001 = cardNo and bundle HR49A027
            // equal to zhaHao. Unlike findTalvoViaByDateRange, the bundle test here is '=' rather
            // than LIKE.
            updateHR111a = connection.prepareStatement(
                    "update  b set HR111A004=?, HR111A006=?  " +
                            "from   HR111A b LEFT JOIN   HR50A a   on HR50A001=HR111A001 " +
                            "LEFT JOIN  HR08A d on HR111A002=HR08A001  left join Department aa on BuMenDaiHao=isnull(HR08A005,'') " +
                            "left join HR45A e on HR50A007=HR45A001  and HR50A005=HR45A002 and  HR50A046 = HR45A013  " +
                            "left join  HR49A f on HR49A007=HR50A001  " +
                            "where  b.HR111A003>=? and b.HR111A003<=?   AND  HR45A015=?  AND HR08A001=? and HR49A027 = ? "
            );
            // count is a string and the database converts it to the HR111A004 column type; a
            // non-numeric value fails there and is reported as code 1.
            updateHR111a.setString(1, count);
            // A null reason is stored as an empty string, so HR111A006 receives a string even when
            // no reason was chosen.
            updateHR111a.setString(2, reason == null ? "" : reason);
            updateHR111a.setString(3, startDate);
            updateHR111a.setString(4, endDate);
            updateHR111a.setString(5, lineCode);
            updateHR111a.setString(6, cardNo);
            updateHR111a.setString(7, zhaHao);
            updateHR111a.executeUpdate();
            // This refresh is not limited to the edited bundle. Across all of HR50A it sets
            // HR50A033 to the summed HR111A004 of matching HR111A rows, wherever that sum is
            // positive and differs. For example, two HR111A rows of 6 and 4 for one barcode set
            // its HR50A033 to 10. Rows whose sum is zero or missing keep their value.
            updateHR50A = connection.prepareStatement(
                    "update a set HR50A033=isnull(HR111A004,0)  from  HR50A a  " +
                            "left join (select HR111A001,sum(HR111A004)HR111A004 from  HR111A group by  HR111A001) b " +
                            " on  HR50A001=HR111A001 where  isnull(HR111A004,0)<>isnull(HR50A033,0) and  isnull(HR111A004,0)>0"
            );
            updateHR50A.executeUpdate();
            connection.commit();
            connection.setAutoCommit(true);
            // The affected row counts are not checked, so true is returned even if the first
            // update matched no rows.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(1, "保存修改失败");
        } finally {
            JdbcUtil.closeStatement(updateHR50A);
            JdbcUtil.closeStatement(updateHR111a);
            JdbcUtil.closeConnection(connection);
        }
    }

    /**
     * Returns every GaiShuYuanYin_Z entry wrapped in a ModifyDataCause, which updateQuantity can
     * store as the reason. An empty table gives an empty list, and any failure throws code 1.
     */
    public static List<ModifyDataCause> listModifyDataCauses() {
        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<ModifyDataCause> causes = null;

        try {
            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement("select  GaiShuYuanYin  from  GaiShuYuanYin_Z");

            result = select.executeQuery();
            causes = new ArrayList<>();
            while (result.next()) {
                String content = result.getString("GaiShuYuanYin");
                ModifyDataCause cause = new ModifyDataCause();
                cause.reason = content;
                causes.add(cause);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(1, "查询改数原因失败");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return causes;
    }

    /**
     * Totals one worker's recorded work between t1 and t2, comparing cardNo with HR08A043. The
     * result holds the number of HR111A records (feiZaiCount), the summed quantity (totalCount),
     * the summed amount (totalMoney) and the worker name. It throws code 2 when there are no
     * records in range and code 1 on other failures.
     */
    public static ProductionSummary getProductionSummary(String cardNo, String t1, String t2) {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        ProductionSummary productionSummary = null;

        try {

            connection = JdbcUtil.openConnection();
            // The unit price depends on the worker's department ChuanZhen value: '工价二' selects
            // HR45A018, '工价三' selects HR45A019, anything else HR45A004, and a missing price counts
            // as 0. For example, 10 pieces at HR45A018 = 1.5 plus 4 pieces at HR45A004 = 2 give
            // JinE 23.
            select = connection.prepareStatement("select count(HR111A001) feizai " +
                    ",sum(HR111A004) total," +
                    " sum(HR111A004*isnull((case when isnull(aa.ChuanZhen,'')='工价二' then HR45A018 else case when isnull(aa.ChuanZhen,'')='工价三' then HR45A019 else HR45A004 end end),0)) JinE, " +
                    "d.HR08A002 name from  HR111A left join HR50A on HR50A001=HR111A001 left join  Hr45A on Hr45A001=HR50A007  and Hr45A002=HR50A005 and Hr45A013=HR50A046" +
                    " left join  HR08A d on HR111A002=HR08A001" +
                    " left join Department aa on BuMenDaiHao=isnull(HR08A005,'') " +
                    " where HR111A003>=? and HR111A003<=?  AND d.HR08A043 =? group by d.HR08A002 ");

            select.setString(1, t1);
            select.setString(2, t2);
            select.setString(3, cardNo);

            result = select.executeQuery();
            // The query groups by worker name, so a range with no records produces no group at
            // all. That is what leads to the code-2 exception below. If two workers share the card
            // value, only the first group is read.
            if (result.next()) {
                productionSummary = new ProductionSummary();
                productionSummary.feiZaiCount = result.getInt("feizai");
                productionSummary.totalCount = result.getInt("total");
                productionSummary.userName = result.getString("name");
                productionSummary.totalMoney = result.getDouble("JinE");
            }

            if (productionSummary == null) {
                throw new BusinessException(2, "未查询到数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BusinessException) {
                throw (BusinessException)e;
            } else {
                throw new BusinessException(1, "查询数据失败，请重试");
            }
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return productionSummary;
    }

    /**
     * Returns one page of a worker's recorded work between t1 and t2, one Production per
     * HR50A/HR111A pairing. Rows are numbered by HR50A004 then HR50A012, and only rows numbered
     * within the requested page are returned. Amount jinE is the department-selected price times
     * HR111A004, chosen the same way as in getProductionSummary.
     */
    public static List<Production> listProductions(String cardNo, String t1, String t2, int pageIndex, int limit) {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<Production> productionList = null;

        try {

            connection = JdbcUtil.openConnection();
            // The inner query outTab builds the detail rows, the middle level adds a row number,
            // and the outer WHERE keeps a numbered window. The '(d.HR08A043 IN (?))' test with one
            // placeholder matches exactly one worker value.
            select = connection.prepareStatement("select * from (select outTab.* , " +
                    "row_number() over(order by outTab.HR50A004, outTab.HR50A012) as row " +
                    "from (select HR50A001,HR50A003,a.HR50A004,a.HR50A007," +
                    "HR50A046,HR50A010,HR50A008,HR50A009,a.HR50A012,a.HR50A005,a.HR50A006,HR110A004=HR45A003," +
                    "HR111A002,HR08A043,HR08A002,HR111A003," +
                    "HR111A004,HR111A007,HR111A008,HR111A009,HR111A010,HR111A011, (case when isnull(aa.ChuanZhen,'')='工价二'  then  HR45A018 else case when isnull(aa.ChuanZhen,'')='工价三' " +
                    "then HR45A019 else HR45A004 end end) HR110A005,HR50A024 " +
                    ",HR50A026=(case when isnull(aa.ChuanZhen,'')='工价二'  then  HR45A018  else case when isnull(aa.ChuanZhen,'')='工价三' then HR45A019 else HR45A004 end end)*HR111A004,HR50A036," +
                    " case when case when HR111A004/a.HR50A033>=1 then HR111A004 else HR111A004/a.HR50A033*Isnull(f.HR50A033,0) end <f.HR50A033 " +
                    "then case when HR111A004/a.HR50A033>=1 then HR111A004 else HR111A004/a.HR50A033*Isnull(f.HR50A033,0)  end   " +
                    "else (case when a.HR50A001 like 'HD%' then Isnull(a.HR50A033,0) else Isnull(f.HR50A033,0) end ) " +
                    "end HR50A042,HR111A006 from HR50A a " +
                    "left join HR111A b on HR50A001=HR111A001 " +
                    "left join HR110A c on  HR50A007=HR110A001 and HR50A010=HR110A002 and HR50A005=HR110A003 " +
                    "left join HR08A d on HR111A002=HR08A001 " +
                    "left join Department aa on BuMenDaiHao=isnull(HR08A005,'') " +
                    "left join HR45A e on HR50A007=HR45A001 and HR50A005=HR45A002  and  HR50A046 = HR45A013 " +
                    "left join (select HR50A004,HR50A007,HR50A005,HR50A012,HR50A033 from HR50A left join HR45A on HR45A001=HR50A007 and HR45A002=HR50A005 " +
                    "where Isnull(HR45A010,0)=1) f on f.HR50A004=a.HR50A004  and f.HR50A012=a.HR50A012 and " +
                    "f.HR50A007=a.HR50A007  where  " +
                    "HR111A003>= ? and HR111A003<= ?  " +
                    " AND (d.HR08A043 IN (?)) ) as outTab ) as resultTab where row >= ? and row < ?");

            select.setString(1, t1);
            select.setString(2, t2);
            select.setString(3, cardNo);
            // pageIndex counts from 1. Page 2 with limit 20 gives start 21 and an exclusive end of
            // 41, so rows 21 to 40. Page 0 or below gives a window ending at or before row 1, so
            // nothing is returned.
            int start = (pageIndex - 1) * limit + 1;
            select.setInt(4, start);
            select.setInt(5, start + limit);

            result = select.executeQuery();
            // limit only sizes the list; a negative limit makes the ArrayList constructor throw,
            // which the catch reports as code 1.
            productionList = new ArrayList<>(limit);
            while (result.next()) {
                Production production = new Production();
                production.caiChuangDanHao = result.getString("HR50A004");
                production.kuanHao = result.getString("HR50A007");
                production.yanSe = result.getString("HR50A008");
                production.chiMa = result.getString("HR50A009");
                production.gongXuMingCheng = result.getString("HR110A004");
                // Bundle number HR50A012 is read with getInt, so a non-numeric value makes the
                // read fail and the page is reported as code 1.
                production.zhaHao = result.getInt("HR50A012");
                production.shuLiang = result.getInt("HR111A004");
                production.danJia  = result.getDouble("HR110A005");
                production.jinE = result.getDouble("HR50A026");
                production.zhiDanHao = result.getString("HR50A003");
                production.riQi = result.getString("HR111A003");
                production.chuangCi = result.getString("HR50A006");
                production.shiJian = result.getString("HR111A008");
                productionList.add(production);
            }
        } catch (Exception e) {
            // This catch logs nothing and sees no BusinessException from the try, so every failure
            // becomes code 1.
            if (e instanceof BusinessException) {
                throw (BusinessException)e;
            } else {
                throw new BusinessException(1, "查询数据失败，请重试");
            }
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }

        return productionList;
    }

    /**
     * Returns one page of a worker's work between t1 and t2, grouped per order (HR50A003), style,
     * process, colour, size and worker. Each entry carries the summed quantity and the summed
     * price times quantity. Pages are numbered by HR50A003 descending and use the same start/limit
     * window as listProductions.
     */
    public static List<HuiZongEntity> listSummaryPage(String cardNo, String t1, String t2, int pageIndex, int limit) {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<HuiZongEntity> entities = null;

        try {
            connection = JdbcUtil.openConnection();
            // Price columns and aa.ChuanZhen are in GROUP BY so the CASE that picks the unit price
            // is allowed in the select list. Entries therefore split further whenever that price
            // input differs.
            select = connection.prepareStatement(
                    "select * from ( " +
                            " select outTab.* , row_number() over(order by outTab.HR50A003 desc) as row " +
                            "from (  " +
                            " select a.HR50A003,a.HR50A007,a.HR50A005,HR45A003,HR50A009, HR50A008,HR111A002,HR08A043,HR08A002, " +
                            " (case when isnull(aa.ChuanZhen,'')='工价二'  then  HR45A018  else case when isnull(aa.ChuanZhen,'')='工价三' then HR45A019 else HR45A004 end end)HR45A004  ," +
                            "sum(HR111A004)HR111A004," +
                            "sum((case when isnull(aa.ChuanZhen,'')='工价二'  then  HR45A018  else " +
                            "case when isnull(aa.ChuanZhen,'')='工价三' then HR45A019 else HR45A004 end end)*HR111A004)HR50A026  from HR50A a left join HR111A b on HR50A001=HR111A001 " +
                            "left join HR110A c on  HR50A007=HR110A001 and HR50A010=HR110A002 and HR50A005=HR110A003 " +
                            "left join HR08A d on HR111A002=HR08A001   left join Department aa on BuMenDaiHao=isnull(HR08A005,'')  " +
                            "left join HR45A e on HR50A007=HR45A001 and HR50A005=HR45A002  and  HR50A046 = HR45A013 " +

                            "left join (select HR50A004,HR50A007,HR50A005,HR50A012,HR50A033 from HR50A left join HR45A  " +
                            "on HR45A001=HR50A007 and HR45A002=HR50A005 where Isnull(HR45A010,0)=1) f " +
                            "on f.HR50A004=a.HR50A004  and f.HR50A012=a.HR50A012 and f.HR50A007=a.HR50A007  where  " +
                            "HR111A003>= ?  and HR111A003 <=  ?  " +
                            "AND (d.HR08A043 IN (?)) " +
                            "group by  HR50A003,HR50A009, HR50A008,a.HR50A007,a.HR50A005,HR45A003, " +
                            "HR45A018,HR45A019,HR45A004,aa.ChuanZhen  ,HR111A002,HR08A043,HR08A002 ) as outTab " +
                            ") as resultTab where row >= ? and row < ?"
            );

            select.setString(1, t1);
            select.setString(2, t2);
            select.setString(3, cardNo);
            // Same window arithmetic as listProductions: page 1 with limit 10 covers rows 1 to 10.
            int start = (pageIndex - 1) * limit + 1;
            select.setInt(4, start);
            select.setInt(5, start + limit);

            result = select.executeQuery();
            entities = new ArrayList<>(limit);
            while (result.next()) {
                HuiZongEntity entity = new HuiZongEntity();
                entity.danHao = result.getString("HR50A003");
                entity.gongHao = result.getString("HR08A043");
                entity.xingMing = result.getString("HR08A002");
                entity.gongXu = result.getString("HR50A005");
                entity.gongXuMingCheng = result.getString("HR45A003");
                entity.danJia = result.getDouble("HR45A004");
                entity.shuLiang = result.getInt("HR111A004");
                entity.jinE = result.getDouble("HR50A026");
                entity.kuanHao = result.getString("HR50A007");
                entity.yanSe = result.getString("HR50A008");
                entity.chiMa = result.getString("HR50A009");
                entities.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }

        return entities;
    }

    /**
     * Lists every recorded work line of bundle zhaHao (HR49A027), ordered by HR45A002, with
     * worker, process, quantity, date, price and amount. Price and amount use the same ChuanZhen
     * selection as the summaries. The list is empty for an unknown bundle, and any failure throws
     * code 1.
     */
    public static List<TalvoViaMingXi> listTalvoViaDetails(String zhaHao) {
        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<TalvoViaMingXi> detailList = null;

        try {
            connection = JdbcUtil.openConnection();
            // HR49A is joined on its barcode to HR50A, so only bundle barcodes that already have
            // an HR50A row appear. The left join to HR111A keeps HR50A rows without a matching
            // HR111A entry, with null worker and quantity.
            select = connection.prepareStatement(
                    "select HR49A027,HR50A001,HR50A003,a.HR50A004,a.HR50A007,HR50A046,HR50A010,HR50A008,HR50A009,a.HR50A012,a.HR50A005," +
                            "HR110A004=HR45A003,HR111A002,HR08A043,HR08A002,HR111A003, HR111A004,HR111A007,HR111A008,HR111A009,HR111A010,HR111A011, " +
                            "(case when isnull(aa.ChuanZhen,'')='工价二'  then  HR45A018  else case when isnull(aa.ChuanZhen,'')='工价三' then HR45A019 else HR45A004 end end)HR45A004," +
                            "HR45A015,HR110A005,HR50A024 , HR50A026=(case when isnull(aa.ChuanZhen,'')='工价二'  then  HR45A018  else case when isnull(aa.ChuanZhen,'')='工价三' " +
                            "then HR45A019 else HR45A004 end end)*HR111A004,HR50A036, " +
                            "case when case when HR111A004/a.HR50A033>=1 then  HR111A004 else HR111A004/a.HR50A033*Isnull(f.HR50A033,0) end <f.HR50A033 " +
                            "then case when HR111A004/a.HR50A033>=1 then HR111A004 else HR111A004/a.HR50A033*Isnull(f.HR50A033,0)  end   " +
                            "else (case when a.HR50A001 like 'HD%' then Isnull(a.HR50A033,0) else Isnull(f.HR50A033,0) end ) end HR50A042,HR111A006 from HR50A a  " +
                            "left join  HR49A  on HR49A007=a.HR50A001  " +
                            "left join HR111A b on HR50A001=HR111A001  " +
                            "left join HR110A c on  HR50A007=HR110A001 and HR50A010=HR110A002 " +
                            "and HR50A005=HR110A003 " +
                            "left join HR08A d on HR111A002=HR08A001  " +
                            "left join Department aa on BuMenDaiHao=isnull(HR08A005,'')  " +
                            "left join HR45A e on HR50A007=HR45A001 and HR50A005=HR45A002 " +
                            " and  HR50A046 = HR45A013 left join (select HR50A004,HR50A007,HR50A005,HR50A012,HR50A033 " +
                            "from HR50A left join HR45A on HR45A001=HR50A007 and HR45A002=HR50A005 " +
                            "where Isnull(HR45A010,0)=1) f on f.HR50A004=a.HR50A004  " +
                            "and f.HR50A012=a.HR50A012 and f.HR50A007=a.HR50A007   " +
                            " where  HR49A027=?  order by  HR45A002"
            );
            select.setString(1, zhaHao);

            result = select.executeQuery();
            detailList = new ArrayList<>();

            while (result.next()) {
                TalvoViaMingXi mingXi = new TalvoViaMingXi();
                mingXi.xingMing = result.getString("HR08A002");
                mingXi.kuanHao = result.getString("HR50A007");
                mingXi.gongXuMingCheng = result.getString("HR110A004");
                mingXi.shuLiang = result.getInt("HR111A004");
                mingXi.riQi = result.getDate("HR111A003");
                mingXi.yanSe = result.getString("HR50A008");
                mingXi.chiMa = result.getString("HR50A009");
                // Filled from HR45A015, the column that other queries here compare with a line
                // code, not from a process-number column.
                mingXi.gongXuBianHao = result.getString("HR45A015");
                mingXi.gongHao = result.getString("HR08A043");
                mingXi.caiChuangDanHao = result.getString("HR50A004");
                mingXi.danJia = result.getDouble("HR45A004");
                mingXi.jinE = result.getDouble("HR50A026");
                mingXi.currentZhaHao = result.getString("HR50A012");
                mingXi.zhiDanHao = result.getString("HR50A003");
                mingXi.shiJian = result.getString("HR111A008");
                detailList.add(mingXi);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return detailList;
    }

    /**
     * Same page query as listSummaryPage, but without colour and size in GROUP BY. Lines that
     * differ only in those two merge into one entry, and yanSe and chiMa are left unset.
     */
    public static List<HuiZongEntity> listSummaryPageBrief(String cardNo, String t1, String t2, int pageIndex, int limit) {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<HuiZongEntity> entities = null;

        try {
            connection = JdbcUtil.openConnection();
            // Group keys differ from listSummaryPage only by the missing HR50A009 and HR50A008.
            // Row numbering and the page window work the same way.
            select = connection.prepareStatement(
                    "select * from ( " +
                            " select outTab.* , row_number() over(order by outTab.HR50A003 desc) as row " +
                            "from (  " +
                            " select a.HR50A003,a.HR50A007,a.HR50A005,HR45A003,HR111A002,HR08A043,HR08A002," +
                            "(case when isnull(aa.ChuanZhen,'')='工价二' then HR45A018 else case when isnull(aa.ChuanZhen,'')='工价三' then HR45A019 else HR45A004 end end)HR45A004 ," +
                            "sum(HR111A004)HR111A004," +
                            "sum((case when isnull(aa.ChuanZhen,'')='工价二'  then  HR45A018  else " +
                            "case when isnull(aa.ChuanZhen,'')='工价三' then HR45A019 else HR45A004 end end)*HR111A004)HR50A026  from HR50A a left join HR111A b on HR50A001=HR111A001 " +
                            "left join HR110A c on  HR50A007=HR110A001 and HR50A010=HR110A002 and HR50A005=HR110A003 " +
                            "left join HR08A d on HR111A002=HR08A001  left join Department aa on BuMenDaiHao=isnull(HR08A005,'')  " +
                            "left join HR45A e on HR50A007=HR45A001 and HR50A005=HR45A002  and  HR50A046 = HR45A013 " +
                            "left join (select HR50A004,HR50A007,HR50A005,HR50A012,HR50A033 from HR50A left join HR45A  " +
                            "on HR45A001=HR50A007 and HR45A002=HR50A005 where Isnull(HR45A010,0)=1) f " +
                            "on f.HR50A004=a.HR50A004  and f.HR50A012=a.HR50A012 and f.HR50A007=a.HR50A007  where " +
                            " HR111A003>= ?  and HR111A003 <=  ? " +
                            " AND (d.HR08A043 IN (?)) " +
                            "group by  HR50A003,a.HR50A007,a.HR50A005,HR45A003,HR45A018,HR45A019,HR45A004,aa.ChuanZhen,HR111A002,HR08A043,HR08A002 ) as outTab " +
                            ") as resultTab where row >= ? and row < ?"
            );

            select.setString(1, t1);
            select.setString(2, t2);
            select.setString(3, cardNo);
            int start = (pageIndex - 1) * limit + 1;
            select.setInt(4, start);
            select.setInt(5, start + limit);

            result = select.executeQuery();
            entities = new ArrayList<>(limit);
            while (result.next()) {
                HuiZongEntity entity = new HuiZongEntity();
                entity.danHao = result.getString("HR50A003");
                entity.gongHao = result.getString("HR08A043");
                entity.xingMing = result.getString("HR08A002");
                entity.gongXu = result.getString("HR50A005");
                entity.gongXuMingCheng = result.getString("HR45A003");
                entity.danJia = result.getDouble("HR45A004");
                entity.shuLiang = result.getInt("HR111A004");
                entity.jinE = result.getDouble("HR50A026");
                entity.kuanHao = result.getString("HR50A007");
                entities.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }

        return entities;
    }

    /**
     * Runs one UPDATE on S09A and returns true if it changed any row. Failure throws code 1.
     */
    public static boolean logout() {
        Connection connection = null;
        PreparedStatement update = null;

        try {
            connection = JdbcUtil.openConnection();
            // Every S09A row gets the S09A001 value of the row that 'top 1' returns, minus one.
            // Because the subquery is evaluated against the table, for example 5 becomes 4.
            update = connection.prepareStatement("update S09A set S09A001 = (select top 1 S09A001 from S09A) - 1");
            return update.executeUpdate() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(1, "退出登录失败");
        } finally {
            JdbcUtil.closeStatement(update);
            JdbcUtil.closeConnection(connection);
        }
    }

    /**
     * Tries to open a connection with the given settings rather than the ones openConnection uses,
     * and reports whether that succeeded. Errors are printed and turned into false instead of
     * being thrown.
     */
    public static boolean testConnection(DatabaseConfig config) {

        Connection connection = null;
        int code = -1;

        try {
            // code is set to 0 only if connect returns without throwing, so the result depends
            // only on whether this call threw.
            connection = JdbcUtil.connect(config.getAddress(), config.databaseName, config.userName, config.password);
            code = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JdbcUtil.closeConnection(connection);
        }
        // true when the connect call completed, false when it threw.
        return code != -1;
    }

    /**
     * Reads the Note column of the UserInfo row for the administrator user. It returns null if no
     * such row exists, or the first row's value if several match. Any failure throws code 1
     * without logging.
     */
    public static String getAdminNote() {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        String adminNote = null;

        try {

            connection = JdbcUtil.openConnection();
            // The LIKE pattern has no wildcard characters, so it matches userNo equal to
            // 'administrator' under the database's collation.
            select = connection.prepareStatement("select Note from UserInfo  where userNo like  'administrator' ");

            result = select.executeQuery();
            if (result.next()) {
                adminNote = result.getString("Note");
            }
        } catch (Exception e) {
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return adminNote;
    }

    /**
     * Same lookup as getAdminNote but returns the pwd_mobile column: null when the row is missing,
     * otherwise the first matching row's value.
     */
    public static String getAdminMobilePassword() {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        String adminPassword = null;

        try {

            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement("select pwd_mobile from  UserInfo  where UserNo like 'administrator' ");

            result = select.executeQuery();
            if (result.next()) {
                adminPassword = result.getString("pwd_mobile");
            }
        } catch (Exception e) {
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return adminPassword;
    }

    /**
     * Lists HR08A rows whose HR08A029 is 0 or null, mapping HR08A043, HR08A002 and HR08A001 onto
     * yuanGongHao, yuanGongXingMing and siHao.
     */
    public static List<FixedYuanGongSetting> listYuanGongSettings() {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<FixedYuanGongSetting> yuanGongSettings = null;

        try {

            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement(
                    "select HR08A001, HR08A002, HR08A043 " +
                            "from HR08A  where  isnull(HR08A029,0)=0 "
            );
            result = select.executeQuery();
            yuanGongSettings = new ArrayList<>();
            while (result.next()) {
                FixedYuanGongSetting setting = new FixedYuanGongSetting();
                setting.yuanGongHao = result.getString("HR08A043");
                setting.yuanGongXingMing = result.getString("HR08A002");
                setting.siHao = result.getString("HR08A001");
                yuanGongSettings.add(setting);
            }
        } catch (Exception e) {
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return yuanGongSettings;
    }

    /**
     * Lists HR44A001 values, newest HR44A005 first, optionally filtered to those containing
     * keyword. A null or empty keyword returns the whole table.
     */
    public static List<KuanHao> listKuanHaos(String keyword) {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<KuanHao> kuanHaos = null;

        String sql = "select HR44A001,HR44A002 from HR44A ";
        // The WHERE clause and its placeholder are added only when there is a keyword, and the
        // same flag decides below whether parameter 1 is bound; the two must stay in step.
        boolean hasKeyword = keyword != null && keyword.length() > 0;
        if (hasKeyword) {
            sql += " where HR44A001 like ? ";
        }
        sql += " order by HR44A005 desc";

        try {

            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement(sql);
            if (hasKeyword) {
                // Wrapping in '%' makes a substring match: keyword 'A12' matches 'XA123'. Any '%'
                // or '_' inside keyword still acts as a wildcard.
                select.setString(1, "%" + keyword + "%");
            }
            result = select.executeQuery();
            kuanHaos = new ArrayList<>();
            while (result.next()) {
                KuanHao kuanHao = new KuanHao();
                kuanHao.kuanHao = result.getString("HR44A001");
                kuanHaos.add(kuanHao);
            }
        } catch (Exception e) {
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return kuanHaos;
    }

    /**
     * Lists named processes (HR45A002, HR45A003) of style kuanHao, matched with LIKE. In
     * multi-process mode the list is restricted further by bundle zhaHao, also matched with LIKE.
     * Any failure throws code 1.
     */
    public static List<MultiGongXu> listMultiGongXu(String kuanHao, String zhaHao, boolean isMultiGongXuMode) {
        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<MultiGongXu> multiGongXus = null;

        String sql = "select HR45A002, HR45A003 from   HR45A where isnull(Hr45A003,'')<>'' and HR45A001 like ? ";

        if (isMultiGongXuMode) {
            // only processes of this bundle that have not been recorded yet
            sql += " and HR45A002 in (select HR49A023 from HR49A where HR49A027 like ? and HR49A007 not in (select HR111A001 from HR111A))";
        }

        try {

            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement(sql);
            select.setString(1, kuanHao);
            // The second placeholder exists only in multi-process mode, so it is bound only then.
            if (isMultiGongXuMode) {
                select.setString(2, zhaHao);
            }
            result = select.executeQuery();
            multiGongXus = new ArrayList<>();
            while (result.next()) {
                MultiGongXu multiGongXu = new MultiGongXu();
                multiGongXu.gongXuHao = result.getString("HR45A002");
                multiGongXu.gongXuName = result.getString("HR45A003");
                multiGongXus.add(multiGongXu);
            }
        } catch (Exception e) {
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return multiGongXus;
    }

    /**
     * Returns every unrecorded barcode row of bundle zhaHao and style kuanHao, optionally
     * restricted to the given processes. Each row is mapped like findTalvoVia, but quantity is
     * always HR49A006. An empty result gives an empty list, not code 2.
     */
    public static List<TalvoVia> findTalvoViaByGongXu(List<MultiGongXu> multiGongXus, String kuanHao, String zhaHao) {
        StringBuilder subSql = new StringBuilder();

        // The process codes are written straight into the SQL text as an IN list. Codes 3 and 5
        // give " and  cast(HR49A023 as varchar)  in (3,5) ". A null or empty list adds no filter,
        // so every process of the bundle is returned.
        if (multiGongXus != null && multiGongXus.size() > 0) {
            subSql.append(" and  cast(HR49A023 as varchar)  in (");
            for (MultiGongXu multiGongXu : multiGongXus) {
                subSql.append(multiGongXu.gongXuHao).append(",");
            }
            // Removes the comma after the last code; this runs only when at least one code was
            // appended, so there is always a comma to remove.
            subSql.deleteCharAt(subSql.length() - 1);
            subSql.append(") ");
        }

        String sql = "select  A.*,B.*," +
                "C.HR45A004,C.HR45A003,HR49A006 HR50A033, " +
                " HR49A006 shuliang " +
                "FROM HR46A A " +
                "LEFT JOIN HR49A B ON B.HR49A001=A.HR46A001 and HR49A002=HR46A005 and HR49A026 = HR46A037 " +
                "left join HR45A C on c.HR45A001=A.HR46A005  and HR46A037 = HR45A013  and c.HR45A002=b.HR49A023 " +
                "where     HR49A027=? " + subSql.toString() ;
        // Appended after the optional IN list, so placeholders stay in order: 1 is the bundle, 2
        // the style. Already-recorded barcodes are excluded, except those whose HR111A001 starts
        // with 'HD'.
        sql += "  and  HR49A002=?  and HR49A007 not in  (select HR111A001 from  HR111A where HR111A001 not like 'HD%')";

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        List<TalvoVia> talvoViaList = null;

        try {

            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement(sql);
            select.setString(1, zhaHao);
            select.setString(2, kuanHao);

            result = select.executeQuery();
            talvoViaList = new ArrayList<>();
            while (result.next()) {
                TalvoVia talvoVia = new TalvoVia();
                talvoVia.tiaoMa = result.getString("HR49A007");
                talvoVia.caiChuangDanHao = result.getString("HR46A001");
                talvoVia.chuangCi = result.getString("HR46A004");
                talvoVia.kuanHao = result.getString("HR46A005");
                talvoVia.gongXuBianHao = result.getString("HR49A023");
                talvoVia.gongXuMingCheng = result.getString("HR45A003");
                talvoVia.yanSe = result.getString("HR49A005");
                talvoVia.chiMa = result.getString("HR49A003");
                talvoVia.currentZhaHao = result.getString("HR49A022");
                talvoVia.shuLiang = result.getInt("shuliang");
                talvoVia.xingMing = result.getString("HR46A022");
                talvoVia.zhiDanHao = result.getString("HR46A002");
                talvoViaList.add(talvoVia);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BusinessException) {
                throw (BusinessException)e;
            } else {
                throw new BusinessException(1, "查询数据失败，请重试");
            }
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }

        return talvoViaList;
    }

    /**
     * Returns the style HR49A002 of bundle zhaHao. It returns an empty string if the bundle has no
     * rows, or the first distinct value if there are several. Any failure throws code 1.
     */
    public static String getKuanHao(String zhaHao) {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        String kuanHao = "";

        try {
            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement("select distinct HR49A002 from HR49A where HR49A027=?");

            select.setString(1, zhaHao);
            result = select.executeQuery();
            if (result.next()) {
                kuanHao = result.getString("HR49A002");
            }
        } catch (Exception e) {
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }
        return kuanHao;
    }

    /**
     * Returns the name of one worker who recorded work on bundle zhaHao of style kuanHao,
     * optionally only within the given processes. Which worker is picked when several match
     * depends on database order, since 'top 1' has no ORDER BY. It returns an empty string when
     * none match.
     */
    public static String getWorkerNameByGongXu(String zhaHao, String kuanHao, List<MultiGongXu> multiGongXus) {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        String yuanGongName = "";

        String sql = "select top 1 HR08A002 from  HR111a " +
                "left join  HR49A on  HR49A007=HR111a001 " +
                "left join  HR08A  " +
                "on  HR08A001=HR111a002  where  HR49A027=? and HR49A002=? ";

        StringBuilder stringBuilder = new StringBuilder();
        // Builds the same kind of inlined IN list as findTalvoViaByGongXu. For a null or empty
        // list the SQL keeps only the bundle and style conditions.
        if (multiGongXus != null && multiGongXus.size() > 0) {
            stringBuilder.append(" and cast(HR49A023 as varchar) in(");
            for (MultiGongXu multiGongXu : multiGongXus) {
                stringBuilder.append(multiGongXu.gongXuHao);
                stringBuilder.append(',');
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            stringBuilder.append(") ");
            sql += stringBuilder.toString();
        }

        try {
            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement(sql);

            select.setString(1, zhaHao);
            select.setString(2, kuanHao);

            result = select.executeQuery();
            if (result.next()) {
                yuanGongName = result.getString("HR08A002");
            }
        } catch (Exception e) {
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }

        return yuanGongName;
    }

    /**
     * Returns the name of a worker who recorded work on bundle zhaHao for processes on line
     * lineCode (HR45A015). Only the first result row is read, and an empty string means no such
     * record.
     */
    public static String getWorkerNameByLine(String zhaHao, String lineCode) {

        Connection connection = null;
        PreparedStatement select = null;
        ResultSet result = null;
        String yuanGongName = "";

        String sql = "select  HR08A002 from HR111a " +
                "left join  HR49A on  HR49A007=HR111a001 " +
                "left join  HR08A  " +
                "on  HR08A001=HR111a002  " +
                "left join HR45A on HR45A001=HR49A002 and HR45A002=HR49A023   " +
                "where  HR49A027=? and HR45A015=? ";

        try {
            connection = JdbcUtil.openConnection();
            select = connection.prepareStatement(sql);

            select.setString(1, zhaHao);
            select.setString(2, lineCode);

            result = select.executeQuery();
            if (result.next()) {
                yuanGongName = result.getString("HR08A002");
            }
        } catch (Exception e) {
            throw new BusinessException(1, "查询数据失败，请重试");
        } finally {
            JdbcUtil.closeResultSet(result);
            JdbcUtil.closeStatement(select);
            JdbcUtil.closeConnection(connection);
        }

        return yuanGongName;
    }

}
