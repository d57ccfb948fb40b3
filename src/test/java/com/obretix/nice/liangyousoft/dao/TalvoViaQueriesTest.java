/*
 * Runs the TalvoViaQueries calls against a SqlServerStandIn that setUp starts fresh for each test
 * through StandIn.start, and checks the results against the rows that server starts with. Each
 * query takes a ResultCallback. get passes one in, runs the main looper until either callback
 * method has run, and then returns the value or rethrows the error. obj and errorCode build on
 * get, for results whose type isn't needed and for BusinessException codes. queryInt reads the
 * database directly through JdbcUtil.openConnection, to confirm what the writes did. Tests that
 * write change the server's data, so each one relies on the new server from setUp.
 */
package com.obretix.nice.liangyousoft.dao;

import com.obretix.nice.liangyousoft.StandIn;
import com.obretix.nice.liangyousoft.data.entities.FixedGongXuSetting;
import com.obretix.nice.liangyousoft.data.entities.HuiZongEntity;
import com.obretix.nice.liangyousoft.data.entities.KuanHao;
import com.obretix.nice.liangyousoft.data.entities.MultiGongXu;
import com.obretix.nice.liangyousoft.data.entities.Production;
import com.obretix.nice.liangyousoft.data.entities.ProductionSummary;
import com.obretix.nice.liangyousoft.data.entities.TalvoVia;
import com.obretix.nice.liangyousoft.data.entities.TalvoViaMingXi;
import com.obretix.nice.liangyousoft.data.entities.TalvoViaSummary;
import com.obretix.nice.liangyousoft.db.JdbcUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import base.lib.android.core.app.callback.ResultCallback;
import common.base.app.core.error.exception.BusinessException;
import sqlserver.SqlServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class TalvoViaQueriesTest {

    /**
     * LocalDate.toString gives ISO yyyy-MM-dd text, which is the form the queries take for range
     * bounds. Both values are computed once, when the class loads.
     */
    private static final String TODAY = LocalDate.now().toString();
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    private SqlServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs an async query and waits on the main looper for its value; its error is rethrown. */
    @SuppressWarnings("unchecked")
    static <T> T get(Consumer<ResultCallback<T>> query) throws Exception {
        // Slot 0 holds the value, and slot 1 marks completion with Boolean.TRUE on success or the
        // Throwable on error. Waiting on slot 1 lets a null success value still end the wait.
        final Object[] answer = new Object[2];
        query.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answer[0] = result;
                answer[1] = Boolean.TRUE;
            }

            @Override
            public void onError(Throwable e) {
                answer[1] = e;
            }
        });
        StandIn.idleUntil(() -> answer[1] != null);
        // Only an Exception is rethrown. A Throwable that is not an Exception falls through, and
        // the call then returns null.
        if (answer[1] instanceof Exception) {
            throw (Exception) answer[1];
        }
        return (T) answer[0];
    }

    /** The same for a value that needs no type: calls of any result type. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object obj(Consumer<ResultCallback> query) throws Exception {
        // The raw cast lets a callback of any result type be passed where get expects a typed one,
        // so the caller casts the returned Object.
        return get((Consumer) query);
    }

    @SuppressWarnings("rawtypes")
    static int errorCode(Consumer<ResultCallback> query) throws Exception {
        try {
            // Returns the BusinessException code. Any other exception propagates, and a call that
            // succeeds becomes an AssertionError. These tests see code 2 when nothing matches and
            // code 1 when a save fails.
            obj(query);
        } catch (BusinessException e) {
            return e.code;
        }
        throw new AssertionError("no error");
    }

    private static <E> List<String> map(List<E> list, Function<E, String> f) {
        List<String> out = new ArrayList<>();
        for (E e : list) {
            out.add(f.apply(e));
        }
        return out;
    }

    private static List<MultiGongXu> gongXu(String... codes) {
        List<MultiGongXu> list = new ArrayList<>();
        for (String code : codes) {
            MultiGongXu m = new MultiGongXu();
            m.gongXuHao = code;
            list.add(m);
        }
        return list;
    }

    /**
     * Sorts the list in place and returns that same list, for results whose order the query does
     * not fix.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    /**
     * Joins twelve ticket fields with spaces in a fixed order, so one string comparison checks a
     * whole ticket.
     */
    private static String ticket(TalvoVia t) {
        return t.tiaoMa + " " + t.caiChuangDanHao + " " + t.chuangCi + " " + t.kuanHao + " " + t.gongXuBianHao + " "
                + t.gongXuMingCheng + " " + t.yanSe + " " + t.chiMa + " " + t.currentZhaHao + " " + t.shuLiang + " "
                + t.xingMing + " " + t.zhiDanHao;
    }

    @Test
    public void workerLookups() throws Exception {
        TalvoViaSummary worker = get(c -> TalvoViaQueries.getTalvoViaSummary("G001", c));
        assertEquals("G001 张三 1001", worker.workerNo + " " + worker.workerName + " " + worker.workerId);
        // An unknown worker number is reported as code 2, not as an empty summary.
        assertEquals(2, errorCode(c -> TalvoViaQueries.getTalvoViaSummary("G999", c)));

        TalvoViaSummary card = get(c -> TalvoViaQueries.getTalvoViaSummaryByBarcode("T0001", c));
        assertEquals("G001 张三 3 上领", card.workerNo + " " + card.workerName + " " + card.gongXuCode + " " + card.gongXuName);

        assertEquals(Arrays.asList("G001 张三 1001", "G002 李四 1002", "G003 王五 1003", "G004 赵六 1004"),
                map(get(TalvoViaQueries::listYuanGongSettings), s -> s.yuanGongHao + " " + s.yuanGongXingMing + " " + s.siHao));
        Function<FixedGongXuSetting, String> process = s -> s.gongXuHao + " " + s.gongXuName;
        // Card 1001 is given only processes 1 and 3, while listAllGongXuSettings below returns all
        // three.
        assertEquals(Arrays.asList("1 裁片", "3 上领"),
                map(get(c -> TalvoViaQueries.listGongXuByCard("1001", c)), process));
        assertEquals(Arrays.asList("1 裁片", "2 合肩", "3 上领"), map(get(TalvoViaQueries::listAllGongXuSettings), process));
    }

    @Test
    public void ticketLookups() throws Exception {
        String z0001L2 = "0000000103 CC001 1 K2024-01 3 上领 白 M 1 10 周裁 ZD-001";
        assertEquals(z0001L2, ticket(get(c -> TalvoViaQueries.findTalvoVia("Z0001", "L2", false, c))));
        // The boolean flag does not change the ticket returned for Z0001 on L2.
        assertEquals(z0001L2, ticket(get(c -> TalvoViaQueries.findTalvoVia("Z0001", "L2", true, c))));
        assertEquals("0000000105 CC001 1 K2024-01 2 合肩 白 L 2 12 周裁 ZD-001",
                ticket(get(c -> TalvoViaQueries.findTalvoVia("Z0002", "L1", false, c))));
        // The earlier ticket for bundle Z0003 on L1 has had its quantity changed, and the lookup
        // carries the changed value 7.
        assertEquals("the changed quantity of the bundle's earlier ticket", 7,
                ((TalvoVia) obj(c -> TalvoViaQueries.findTalvoVia("Z0003", "L1", false, c))).shuLiang);
        // Z0001 on L1 is already recorded (findTalvoViaByDateRange below finds it), so
        // findTalvoVia reports code 2. L2 gives the same code once it has been saved in
        // savedTicketsAreRecordedInOneTransaction.
        assertEquals(2, errorCode(c -> TalvoViaQueries.findTalvoVia("Z0001", "L1", false, c)));

        // (bundle, line, worker id) land in the DAO's (zhiDanHao, lineCode, cardNo)
        TalvoVia recorded = get(c -> TalvoViaQueries.findTalvoViaByDateRange("Z0001", "L1", "1002", TODAY, TODAY, c));
        // getRiQiText gives the record's date as yyyy-MM-dd text, which matches TODAY.
        assertEquals("0000000102 合肩 G002 李四 10 " + TODAY,
                recorded.tiaoMa + " " + recorded.gongXuMingCheng + " " + recorded.gongHao + " " + recorded.xingMing
                        + " " + recorded.shuLiang + " " + recorded.getRiQiText());

        List<TalvoViaMingXi> details = get(c -> TalvoViaQueries.listTalvoViaDetails("Z0001", c));
        // jinE is shuLiang × danJia: 10 × 0.5 = 5.0 and 10 × 0.85 = 8.5.
        assertEquals(Arrays.asList("张三 裁片 10 0.5 5.0", "李四 合肩 10 0.85 8.5"),
                map(details, d -> d.xingMing + " " + d.gongXuMingCheng + " " + d.shuLiang + " " + d.danJia + " " + d.jinE));
        assertEquals("张三", obj(c -> TalvoViaQueries.getWorkerNameByLine("Z0001", "L1", c)));
    }

    @Test
    public void styleAndBedLookups() throws Exception {
        assertEquals("K2024-01", obj(c -> TalvoViaQueries.getKuanHao("Z0001", c)));
        Function<KuanHao, String> style = k -> k.kuanHao;
        // An empty filter lists all three styles. "-02" matches only K2024-02, so the filter
        // matches part of the style number.
        assertEquals(Arrays.asList("K2024-01", "K2024-02", "K2024-03"), map(get(c -> TalvoViaQueries.listKuanHaos("", c)), style));
        assertEquals(Collections.singletonList("K2024-02"), map(get(c -> TalvoViaQueries.listKuanHaos("-02", c)), style));
        // Without the flag, six entries come back. With it, only process 3, which isn't yet
        // recorded on Z0001, remains, once for each of its two versions.
        assertEquals(6, ((List<?>) obj(c -> TalvoViaQueries.listMultiGongXu("K2024-01", "Z0001", false, c))).size());
        assertEquals("only the process not recorded on the bundle, in both versions", Arrays.asList("3 上领", "3 上领"),
                map(get(c -> TalvoViaQueries.listMultiGongXu("K2024-01", "Z0001", true, c)), (MultiGongXu m) -> m.gongXuHao + " " + m.gongXuName));

        Function<TalvoVia, String> no = t -> t.tiaoMa;
        // Processes 2 and 3 on bundle Z0002 select tickets 0000000105 and 0000000106.
        assertEquals(Arrays.asList("0000000105", "0000000106"),
                map(get(c -> TalvoViaQueries.findTalvoViaByGongXu("Z0002", "K2024-01", gongXu("2", "3"), c)), no));
        assertEquals("李四", obj(c -> TalvoViaQueries.getWorkerNameByGongXu("Z0001", "K2024-01", gongXu("2"), c)));
        // No one has recorded process 3 on Z0001, so the call succeeds with an empty name instead
        // of an error.
        assertEquals("", obj(c -> TalvoViaQueries.getWorkerNameByGongXu("Z0001", "K2024-01", gongXu("3"), c)));

        // Colours and sizes come back in no fixed order, so they are sorted before comparing.
        assertEquals(Arrays.asList("白", "蓝"), sorted(get(c -> TalvoViaQueries.listYanSes("K2024-01", c))));
        assertEquals(Arrays.asList("L", "M", "XL"), sorted(get(c -> TalvoViaQueries.listChiMas("K2024-01", c))));
        // Size M and colour 白 narrow processes 2 and 3 on Z0001 to one ticket. Null size and
        // colour drop both filters and return all five tickets of the bed.
        assertEquals(Collections.singletonList("0000000103"),
                map(get(c -> TalvoViaQueries.searchRecords("Z0001", "K2024-01", gongXu("2", "3"), "M", "白", c)), no));
        assertEquals("the whole bed", Arrays.asList("0000000103", "0000000105", "0000000106", "0000000108", "0000000109"),
                sorted(map(get(c -> TalvoViaQueries.searchRecords("Z0001", "K2024-01", gongXu("2", "3"), null, null, c)), no)));
    }

    @Test
    public void reports() throws Exception {
        Function<ProductionSummary, String> figures = s -> s.userName + " " + s.feiZaiCount + " " + s.totalCount + " " + s.totalMoney;
        assertEquals("张三 3 42 25.0", figures.apply(get(c -> TalvoViaQueries.getProductionSummary("G001", TODAY, TODAY, c))));
        // Widening the range to include yesterday adds one feiZai count, 10 pieces and 5.0 money:
        // 3 42 25.0 becomes 4 52 30.0.
        assertEquals("张三 4 52 30.0", figures.apply(get(c -> TalvoViaQueries.getProductionSummary("G001", YESTERDAY, TODAY, c))));
        // G004 has no records today, which gives code 2, the same case the application's poll
        // reports as an error.
        assertEquals(2, errorCode(c -> TalvoViaQueries.getProductionSummary("G004", TODAY, TODAY, c)));

        Function<Production, String> row = p -> p.zhiDanHao + " " + p.gongXuMingCheng + " " + p.shuLiang + " " + p.danJia + " " + p.jinE;
        List<Production> g001 = get(c -> TalvoViaQueries.listProductions("G001", TODAY, TODAY, 1, 10, c));
        // The money column is quantity × unit price, for example 12 × 0.5 = 6.0 and 20 × 0.7 =
        // 14.0.
        assertEquals(Arrays.asList("ZD-001 裁片 10 0.5 5.0", "ZD-001 裁片 12 0.5 6.0", "ZD-002 拼缝 20 0.7 14.0"), map(g001, row));
        // HR111A008 keeps the time to the second, with any fraction of a second removed.
        assertEquals("fraction of seconds cut", TODAY + " 08:05:00", g001.get(0).getValue("HR111A008"));
        // Pages are counted from 1. With two rows per page, page 1 holds two of G001's three rows
        // and page 2 holds the last one.
        assertEquals("first page of two", 2, ((List<?>) obj(c -> TalvoViaQueries.listProductions("G001", TODAY, TODAY, 1, 2, c))).size());
        assertEquals("second page of two", 1, ((List<?>) obj(c -> TalvoViaQueries.listProductions("G001", TODAY, TODAY, 2, 2, c))).size());
        assertEquals("first page of one", 1, ((List<?>) obj(c -> TalvoViaQueries.listSummaryPage("G002", TODAY, TODAY, 1, 1, c))).size());
        assertEquals("first page of one", 1, ((List<?>) obj(c -> TalvoViaQueries.listSummaryPageBrief("G001", TODAY, TODAY, 1, 1, c))).size());

        Function<HuiZongEntity, String> sum = h -> h.danHao + " " + h.gongHao + " " + h.xingMing + " " + h.gongXuMingCheng
                + " " + h.chiMa + " " + h.yanSe + " " + h.danJia + " " + h.shuLiang + " " + h.jinE;
        // G002's unit price of 0.85 comes from the department's 工价二 column, and the same row
        // appears twice, once for each version of the process.
        assertEquals("department 工价二 prices; one row per process version", Arrays.asList("ZD-001 G002 李四 合肩 M 白 0.85 10 8.5", "ZD-001 G002 李四 合肩 M 白 0.85 10 8.5"),
                map(get(c -> TalvoViaQueries.listSummaryPage("G002", TODAY, TODAY, 1, 10, c)), sum));
        // Brief rows are grouped by contract and process. ZD-001 merges 10 + 12 pieces into 22,
        // and 5.0 + 6.0 money into 11.0.
        assertEquals("one row per contract and process", Arrays.asList("ZD-001 22 11.0", "ZD-002 20 14.0"), sorted(map(
                get(c -> TalvoViaQueries.listSummaryPageBrief("G001", TODAY, TODAY, 1, 10, c)), (HuiZongEntity h) -> h.danHao + " " + h.shuLiang + " " + h.jinE)));
    }

    @Test
    public void savedTicketsAreRecordedInOneTransaction() throws Exception {
        TalvoVia ticket = get(c -> TalvoViaQueries.findTalvoVia("Z0001", "L2", false, c));
        // The worker id and worker number say who is credited with the ticket before it is saved.
        ticket.workerId = "1001";
        ticket.gongHao = "G001";
        assertTrue(get(c -> TalvoViaQueries.saveZhaMas(Collections.singletonList(ticket), c)));

        assertEquals(2, errorCode(c -> TalvoViaQueries.findTalvoVia("Z0001", "L2", false, c)));
        ProductionSummary summary = get(c -> TalvoViaQueries.getProductionSummary("G001", TODAY, TODAY, c));
        // The saved ticket adds 1 to feiZai, 10 pieces and 12.0 money to G001's day: 3 42 25.0
        // becomes 4 52 37.0.
        assertEquals("4 52 37.0", summary.feiZaiCount + " " + summary.totalCount + " " + summary.totalMoney);

        TalvoVia next = get(c -> TalvoViaQueries.findTalvoVia("Z0002", "L2", false, c));
        next.workerId = "1001";
        // A style too long for its column makes the record insert fail. saveZhaMas then reports
        // code 1, and no HR111A row for that barcode remains.
        next.kuanHao = "K2024-01-too-long-for-the-style-column";
        assertEquals("a failing record insert", 1, errorCode(c -> TalvoViaQueries.saveZhaMas(Collections.singletonList(next), c)));
        assertEquals("rolls back its piece record", 0, queryInt("select count(*) from HR111A where HR111A001 = '" + next.tiaoMa + "'"));
    }

    @Test
    public void quantityChange() throws Exception {
        // The arguments are bundle, line, worker id, date range, reason and the new quantity as
        // text. The call answers true once the change is made.
        assertTrue(get(c -> TalvoViaQueries.updateQuantity("Z0003", "L1", "1003", TODAY, TODAY, "返工", "6", c)));
        assertEquals(6, ((TalvoVia) obj(c -> TalvoViaQueries.findTalvoViaByDateRange("Z0003", "L1", "1003", TODAY, TODAY, c))).shuLiang);
        // The HR50A record of ticket 0000000107 carries the new quantity too.
        assertEquals("the record's quantity follows", 6, queryInt("select HR50A033 from HR50A where HR50A001 = '0000000107'"));
        // The reasons come back in this order, three of them, which is the count the driver test
        // below starts from.
        assertEquals(Arrays.asList("数量有误", "返工", "裁片短少"), map(get(TalvoViaQueries::listModifyDataCauses), m -> m.reason));
        assertEquals("管理员备注：请勿删除", get(TalvoViaQueries::getAdminNote));
        assertEquals("admin888", get(TalvoViaQueries::getAdminMobilePassword));
    }

    @Test
    public void signInOncePerMinuteAndOnlyWithACard() throws Exception {
        // Waits until no later than second 55, so that both sign-ins fall within the same minute,
        // where the second one must be refused.
        while (LocalTime.now().getSecond() > 55) {
            Thread.sleep(500);
        }
        assertTrue(get(c -> TalvoViaQueries.signIn("1001", c)));
        assertFalse(get(c -> TalvoViaQueries.signIn("1001", c)));
        // Card 1004 is refused, matching the test name's rule that sign-in needs a card.
        assertFalse(get(c -> TalvoViaQueries.signIn("1004", c)));
        // After these calls, HR16A holds two rows for card 1001.
        assertEquals(2, queryInt("select count(*) from HR16A where HR16A007 = 1001"));
    }

    @Test
    public void logoutAndTestConnection() throws Exception {
        assertTrue(get(TalvoViaQueries::logout));
        // After logout, S09A001 reads -1.
        assertEquals(-1, queryInt("select S09A001 from S09A"));
        assertTrue(get(c -> TalvoViaQueries.testConnection(StandIn.config(server.getPort(), StandIn.PASSWORD), c)));
        // A wrong password makes testConnection answer false rather than report an error.
        assertFalse(get(c -> TalvoViaQueries.testConnection(StandIn.config(server.getPort(), "wrong"), c)));
    }

    /** The driver paths the DAO rests on: refused password, a parameterised batch committed in a transaction. */
    @Test
    public void jtdsLoginTransactionsAndParameters() throws Exception {
        String address = "127.0.0.1:" + server.getPort();
        try {
            JdbcUtil.connect(address, "garment", StandIn.USER, "wrong");
            fail("login accepted");
        } catch (Exception e) {
            // The refused login must surface as an SQLException.
            assertTrue(e instanceof SQLException);
        }
        try (Connection writer = JdbcUtil.connect(address, "garment", StandIn.USER, StandIn.PASSWORD)) {
            // With auto-commit off, the batch stays uncommitted. queryInt uses its own connection,
            // so it counts 3 rows before commit and 5 after.
            writer.setAutoCommit(false);
            PreparedStatement insert = writer.prepareStatement("insert into GaiShuYuanYin_Z (GaiShuYuanYin) values (?)");
            for (String reason : new String[] {"污渍", "破洞"}) {
                insert.setString(1, reason);
                insert.addBatch();
            }
            assertEquals(2, insert.executeBatch().length);
            assertEquals(3, queryInt("select count(*) from GaiShuYuanYin_Z"));
            writer.commit();
            assertEquals(5, queryInt("select count(*) from GaiShuYuanYin_Z"));
        }
    }

    /**
     * Opens a new connection from the app's current config and returns the first column of the
     * first row. The query must return a row, since getInt on an empty result throws SQLException.
     */
    public static int queryInt(String sql) throws SQLException {
        try (Connection connection = JdbcUtil.openConnection()) {
            ResultSet rs = connection.createStatement().executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        }
    }
}
