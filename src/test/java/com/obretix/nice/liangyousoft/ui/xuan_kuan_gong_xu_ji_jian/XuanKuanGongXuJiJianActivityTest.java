/*
 * Drives XuanKuanGongXuJiJianActivity, opened by MainActivity's btn_xuan_kuan, against the server
 * from StandIn.start(): finding a worker by search action, Enter key or camera, picking a style
 * and processes, scanning bundle codes into the record table, saving by menu or timer, and showing
 * the day's summary. setUp saves user G001 and turns query-only-itself and auto-save off, so a
 * test starts with an open worker field and no timer unless it sets one. open always goes through
 * the launcher's intent and keeps the ActivityController, so a test can destroy the screen and
 * open a new one to see what was stored. Waits use StandIn.idleUntil on a visible result or a
 * toast, and expectToast resets the toast record after each match.
 */
package com.obretix.nice.liangyousoft.ui.xuan_kuan_gong_xu_ji_jian;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.obretix.nice.liangyousoft.StandIn;
import com.obretix.nice.liangyousoft.data.SettingsStore;
import com.obretix.nice.liangyousoft.data.UserStore;
import com.obretix.nice.liangyousoft.data.entities.FixedGongXuSetting;
import com.obretix.nice.liangyousoft.data.entities.FixedYuanGongSetting;
import com.obretix.nice.liangyousoft.data.entities.MultiGongXu;
import com.obretix.nice.liangyousoft.data.entities.ProductionSummary;
import com.obretix.nice.liangyousoft.data.entities.TalvoVia;
import com.obretix.nice.liangyousoft.data.entities.User;
import com.obretix.nice.liangyousoft.sheaf.R;
import com.obretix.nice.liangyousoft.ui.bang_ding_gong_xu_ji_jian.TalvoViaRecordAdapter;
import com.obretix.nice.liangyousoft.ui.main.MainActivity;
import com.obretix.nice.liangyousoft.ui.main.ScanActivity;
import com.talvovia.android.obretix.widget.HorizontalScrollPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.time.Duration;
import java.util.List;

import app.recycler.FooterListAdapter;
import sqlserver.SqlServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XuanKuanGongXuJiJianActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private SqlServerStandIn server;
    /**
     * Kept so a test can take the screen through pause, stop and destroy before opening a new one.
     */
    private ActivityController<XuanKuanGongXuJiJianActivity> controller;
    /**
     * The screen from the last open(); every view helper below reads from it.
     */
    private XuanKuanGongXuJiJianActivity a;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        user("G001");
        // Off so the worker field accepts input; a test that needs the locked field sets it to
        // true before open.
        SettingsStore.setQueryProductionOnlyItself(ctx, false);
        // Off so no timed save clears the table mid-test; the auto-save test turns it on before
        // open.
        SettingsStore.setAutoSave(ctx, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void workerByTypingEnterKeyAndCameraAndUnknownNumber() throws Exception {
        open();
        // A found worker fills name and number, clears the input and moves focus to the bundle
        // field.
        search(R.id.edit_yuan_gong_hao, "G001");
        // The lookup ends in the background, so the test waits for the number to appear.
        StandIn.idleUntil(() -> "1001".equals(text(R.id.tv_private_num)));
        assertEquals("张三", text(R.id.tv_userName));
        assertEquals("", text(R.id.edit_yuan_gong_hao));
        assertTrue(a.findViewById(R.id.edit_zha_ma).isFocused());

        EditText worker = a.findViewById(R.id.edit_yuan_gong_hao);
        worker.requestFocus();
        worker.setText("G002");
        // Enter reaches the activity as a key-up event while the worker field has focus, and still
        // starts the lookup for G002.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StandIn.idleUntil(() -> "李四".equals(text(R.id.tv_userName)));

        worker.requestFocus();
        // With the worker field focused, the scan button starts ScanActivity for a result under
        // IntentIntegrator.REQUEST_CODE.
        a.findViewById(R.id.text_scan_vertical).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // The code comes back under Intents.Scan.RESULT and is looked up like typed input, so G003
        // yields 王五 and number 1003.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "G003"));
        StandIn.idleUntil(() -> "王五".equals(text(R.id.tv_userName)));
        assertEquals("1003", text(R.id.tv_private_num));

        // G999 is unknown: the screen toasts 未查询到数据 and clears both the name and the input.
        worker.setText("G999");
        worker.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        expectToast("未查询到数据");
        assertEquals("", text(R.id.tv_userName));
        assertEquals("", text(R.id.edit_yuan_gong_hao));
    }

    @Test
    public void fixedWorkerAndProcessPrefillAndQueryOnlyItselfLocksTheWorkerField() {
        // Both settings are stored before open, since the screen reads them as it starts.
        SettingsStore.setQueryProductionOnlyItself(ctx, true);
        fixedWorker();
        FixedGongXuSetting gongXu = new FixedGongXuSetting();
        gongXu.gongXuHao = "1";
        gongXu.gongXuName = "裁片";
        SettingsStore.saveFixedGongXuSetting(ctx, gongXu);
        open();
        assertEquals("张三", text(R.id.tv_userName));
        assertEquals("1001", text(R.id.tv_private_num));
        assertTrue(a.findViewById(R.id.edit_zha_ma).isFocused());
        // With query-only-itself on, the worker field is disabled even though the fixed worker
        // filled it.
        assertFalse(a.findViewById(R.id.edit_yuan_gong_hao).isEnabled());
    }

    @Test
    public void stylePickerListsSearchesAndPicks() throws Exception {
        // A saved list of one process shows as the current process when the screen opens.
        SettingsStore.saveMultiGongXuList(ctx, Arrays.asList(gongXu("1", "裁片")));
        open();
        assertEquals("1", text(R.id.tv_gong_xu_hao));
        assertEquals("裁片", text(R.id.tv_gong_xu_ming));
        a.findViewById(R.id.tv_xuan_ze_kuan_hao).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof KuanHaoDialog);
        // Row 0 is 无 and the other three are the server's styles.
        assertEquals(Arrays.asList("无", "K2024-01", "K2024-02", "K2024-03"), rowTexts(d, 4));
        ((EditText) d.findViewById(R.id.edit_query)).setText("-02");
        // After searching -02, only K2024-02 remains after 无.
        d.findViewById(R.id.txt_search).performClick();
        assertEquals(Arrays.asList("无", "K2024-02"), rowTexts(d, 2));
        // Picking a new style clears the process code and name that went with the old one.
        row(d, 1).performClick();
        assertFalse(d.isShowing());
        assertEquals("K2024-02", text(R.id.tv_kuan_hao));
        assertEquals("", text(R.id.tv_gong_xu_hao));
        assertEquals("", text(R.id.tv_gong_xu_ming));
        // The old style's process went with it: a bundle of the new style waits for processes.
        worker("G001");
        // With no process chosen, bundle Z0006 is refused and no row is added.
        search(R.id.edit_zha_ma, "Z0006");
        expectToast("工序不能为空");
        assertEquals(0, table().getItems().size());
    }

    @Test
    public void processPickerNeedsWorkerAndStyleThenSavesAndRestoresTheChoice() throws Exception {
        open();
        // The process picker checks the worker first and the style second; each refusal toast is
        // there right after the click, with no wait.
        a.findViewById(R.id.tv_xuan_ze_gong_xu).performClick();
        assertEquals("请先扫员工号", ShadowToast.getTextOfLatestToast());
        worker("G001");
        a.findViewById(R.id.tv_xuan_ze_gong_xu).performClick();
        assertEquals("请先扫款号", ShadowToast.getTextOfLatestToast());
        pickFirstStyle();

        a.findViewById(R.id.tv_xuan_ze_gong_xu).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MultiSelectDialog);
        // rowTexts waits for exactly six process rows for K2024-01 before the ticks.
        assertEquals(6, rowTexts(d, 6).size());
        // Ticking 2 and 3 joins their codes and names with commas on screen and stores the list,
        // so entry 1 of the stored list is 上领.
        tick(d, "2", "3");
        assertEquals("2,3", text(R.id.tv_gong_xu_hao));
        assertEquals("合肩,上领", text(R.id.tv_gong_xu_ming));
        assertEquals("上领", SettingsStore.getMultiGongXuList(ctx).get(1).gongXuName);

        // The screen is destroyed before a new one opens, so style and processes must come back
        // from storage.
        controller.pause().stop().destroy();
        open();
        assertEquals("K2024-01", text(R.id.tv_kuan_hao));
        assertEquals("2,3", text(R.id.tv_gong_xu_hao));
    }

    @Test
    public void bundleScanOfANewStyleAsksForProcessesThenFillsTheTable() throws Exception {
        open();
        worker("G001");
        // Z0002 belongs to a style not yet shown, so the process dialog opens before any rows are
        // added.
        scanNewStyle("Z0002");
        TalvoViaRecordAdapter adapter = table();
        assertEquals("K2024-01", text(R.id.tv_kuan_hao));
        assertEquals("2", text(R.id.tv_bi_shu));
        assertEquals("24", text(R.id.tv_zong_shu));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The table sits in a HorizontalScrollPanel whose header is a separate view; laying out
        // the list lets row cells be looked up by header text rather than by fixed position.
        RecyclerView list = layout(panel().getRecyclerView());
        List<String> head = cells(panel().getHeadView());
        // One header cell per TalvoVia column, starting with 序号.
        assertEquals(TalvoVia.getColumns().size(), head.size());
        assertEquals("序号", head.get(0));
        for (int i = 0; i < 2; i++) {
            List<String> row = cells((LinearLayout) list.getLayoutManager().findViewByPosition(i));
            assertEquals(String.valueOf(i + 1), row.get(0));
            // Rows are numbered from 1 and carry tickets 0000000105 and 0000000106 in that order,
            // today's date and worker G001 张三, with his number 1001 in workerId.
            assertEquals(i == 0 ? "0000000105" : "0000000106", row.get(head.indexOf("条码")));
            assertEquals(today, row.get(head.indexOf("日期")));
            assertEquals("张三", row.get(head.indexOf("姓名")));
            assertEquals("G001", row.get(head.indexOf("工号")));
            assertEquals("1001", adapter.getItem(i).workerId);
        }

        // Scanning the same bundle again is refused as 数据重复 and the table keeps its two rows.
        search(R.id.edit_zha_ma, "Z0002");
        expectToast("数据重复");
        assertEquals(2, adapter.getItems().size());
    }

    @Test
    public void bundleScanRefusalsAndEmptyResults() throws Exception {
        open();
        // Without a worker the bundle scan is refused, and the toast is there at once, before any
        // wait.
        search(R.id.edit_zha_ma, "Z0001");
        assertEquals("请先扫员工号", ShadowToast.getTextOfLatestToast());
        pickFirstStyle();
        worker("G001");
        search(R.id.edit_zha_ma, "Z0001");
        // Worker and style are set but no process, so the scan is refused with 工序不能为空.
        expectToast("工序不能为空");
        a.findViewById(R.id.tv_xuan_ze_gong_xu).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Waits for the six process rows to load before tick reads their views.
        rowTexts(d, 6);
        tick(d, "1");
        search(R.id.edit_zha_ma, "Z0001");
        // Process 1 of Z0001 was already recorded for 张三, so the scan is refused with his name.
        expectToast("此货的工序已被扫，记件人:张三");
        search(R.id.edit_zha_ma, "Z9999");
        // Z9999 matches neither a bundle nor a process; after all these refusals the table is
        // still empty.
        expectToast("此货工序不存在或此码不存在，在裁床单核查");
        assertEquals(0, table().getItems().size());
    }

    @Test
    public void saveFromTheMenuWritesTheRowsAndClearsTableAndWorker() throws Exception {
        open();
        worker("G001");
        scanNewStyle("Z0002");
        // The menu save writes the rows and clears the table, the counts and, with no fixed
        // worker, the worker as well.
        shadowOf(a).clickMenuItem(R.id.menu_action_save);
        expectToast("保存成功");
        assertEquals(0, table().getItems().size());
        assertEquals("", text(R.id.tv_bi_shu));
        assertEquals("", text(R.id.tv_userName));
        // With the worker gone, the next scan asks for one again.
        search(R.id.edit_zha_ma, "Z0002");
        assertEquals("请先扫员工号", ShadowToast.getTextOfLatestToast());
        worker("G002");
        search(R.id.edit_zha_ma, "Z0002");
        // Once saved, the same bundle is refused for another worker, naming 张三 who recorded it.
        expectToast("此货的工序已被扫，记件人:张三");
    }

    @Test
    public void autoSaveAfterTheIntervalAndAFailedSave() throws Exception {
        // A fixed worker lets bundles be scanned without a lookup and stays in place after the
        // timed save.
        fixedWorker();
        SettingsStore.setAutoSave(ctx, true);
        // An interval of 3 counts seconds of main-looper time: 2900 ms is not yet enough, and the
        // next 100 ms reach 3000 ms and start the save.
        SettingsStore.setAutoSaveInterval(ctx, 3);
        open();
        scanNewStyle("Z0002");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // No loading dialog yet, so the save has not begun and both rows remain.
        assertFalse(a.isLoadingDialogShowing());
        assertEquals(2, table().getItems().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        expectToast("保存成功");
        assertEquals(0, table().getItems().size());
        // The fixed worker is kept after the timed save.
        assertEquals("张三", text(R.id.tv_userName));

        search(R.id.edit_zha_ma, "Z0003");
        StandIn.idleUntil(() -> table().getItems().size() == 2);
        // With the server stopped, the save fails, keeps both rows and asks for a retry.
        server.stop();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_save));
        expectToast("保存失败, 请重试");
        assertEquals(2, table().getItems().size());
    }

    @Test
    public void summaryLineShowsTodaysFiguresAndTheDateLabelToday() throws Exception {
        open();
        // The date label shows today in yyyy-MM-dd right after open.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(R.id.tv_dang_qian_shi_jian));
        waitForSummary();
        // For user G001 the line names 张三 with today's 3 tickets, 42 pieces and amount 25.0.
        assertEquals("张三: 今日扫菲票数:3 件数:42 金额:25.0", text(R.id.chan_liang_summary));
    }

    @Test
    public void summaryLineWithoutRecordsTodayShowsTheDefault() throws Exception {
        // User G004 has no records today, so the line falls back to ProductionSummary's default
        // text.
        user("G004");
        open();
        waitForSummary();
        assertEquals(ProductionSummary.getDefaultSummary(), text(R.id.chan_liang_summary));
    }

    // helpers

    private void user(String no) {
        // Saves a logged-in user whose name is u followed by the number, e.g. uG001 for G001.
        User u = new User();
        u.userNo = no;
        u.userName = "u" + no;
        UserStore.saveUser(ctx, u);
    }

    private void fixedWorker() {
        // Fixes worker G001 张三 with number 1001, the same values the lookup of G001 shows.
        FixedYuanGongSetting w = new FixedYuanGongSetting();
        w.yuanGongHao = "G001";
        w.yuanGongXingMing = "张三";
        w.siHao = "1001";
        SettingsStore.saveFixedYuanGongSetting(ctx, w);
    }

    private void pickFirstStyle() throws Exception {
        // Waits for all four rows, then taps row 1, the first style after 无 (K2024-01 in the later
        // checks).
        a.findViewById(R.id.tv_xuan_ze_kuan_hao).performClick();
        rowTexts(ShadowDialog.getLatestDialog(), 4);
        row(ShadowDialog.getLatestDialog(), 1).performClick();
    }

    private static MultiGongXu gongXu(String code, String name) {
        MultiGongXu g = new MultiGongXu();
        g.gongXuHao = code;
        g.gongXuName = name;
        return g;
    }

    private void open() {
        // Goes through the launcher so the screen gets the intent MainActivity builds; setup()
        // runs create, start and resume before the test looks.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_xuan_kuan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(XuanKuanGongXuJiJianActivity.class, intent).setup();
        a = controller.get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Setting the text alone starts nothing; the search editor action is what starts a lookup or
     * scan.
     */
    private void search(int id, String s) {
        EditText e = a.findViewById(id);
        e.setText(s);
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void worker(String no) throws Exception {
        search(R.id.edit_yuan_gong_hao, no);
        // The number field fills only after the lookup answers, so it marks the worker as loaded.
        StandIn.idleUntil(() -> !text(R.id.tv_private_num).isEmpty());
    }

    /** Scans a bundle of a style not shown yet, ticks processes 2 and 3 in the dialog, waits for two rows. */
    private void scanNewStyle(String zhaMa) throws Exception {
        search(R.id.edit_zha_ma, zhaMa);
        // The process dialog opens only after the bundle's style turns out to be new, so the wait
        // is on the dialog's type.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MultiSelectDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        // Waits for the four process rows this bundle offers before ticking.
        rowTexts(d, 4);
        tick(d, "2", "3");
        StandIn.idleUntil(() -> table().getItems().size() == 2);
    }

    /** The fetcher's looper runs on Robolectric's clock: let it move along with real time. */
    private void waitForSummary() throws Exception {
        StandIn.idleUntil(() -> {
            // Each round moves the main looper's clock on by 20 ms, so work posted with a delay
            // comes due while the real wait goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return !text(R.id.chan_liang_summary).isEmpty();
        });
    }

    private static void expectToast(String s) throws Exception {
        StandIn.idleUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after a match keeps a later wait or getTextOfLatestToast from seeing this
        // toast again.
        ShadowToast.reset();
    }

    private TalvoViaRecordAdapter table() {
        // The panel's list adapter is the TalvoViaRecordAdapter that holds the scanned rows.
        return (TalvoViaRecordAdapter) panel().getRecyclerView().getAdapter();
    }

    private HorizontalScrollPanel panel() {
        return a.findViewById(R.id.scrollPanel);
    }

    private static RecyclerView layout(RecyclerView r) {
        // Views exist only after measure and layout; 4000 px each way fits every row these tests
        // use, so findViewByPosition returns a view.
        r.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 4000, 4000);
        return r;
    }

    private static View row(Dialog d, int position) {
        // Lays the dialog's list out first, so the row at the given position has a view to click.
        return layout(d.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(position);
    }

    /** Waits for n rows in the dialog's list, then returns their first texts. */
    private static List<String> rowTexts(Dialog d, int n) throws Exception {
        RecyclerView r = d.findViewById(R.id.recyclerView);
        // Waits for an exact count, so a list is never read part way through loading.
        StandIn.idleUntil(() -> r.getAdapter().getItemCount() == n);
        layout(r);
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            View v = r.getLayoutManager().findViewByPosition(i);
            // A row's text is taken from text1 or, when that is absent, from tv_text.
            TextView t = v.findViewById(R.id.text1) != null ? v.findViewById(R.id.text1) : v.findViewById(R.id.tv_text);
            texts[i] = t.getText().toString();
        }
        return Arrays.asList(texts);
    }

    /** Ticks the first row of each process code and confirms. */
    private static void tick(Dialog d, String... codes) throws Exception {
        RecyclerView r = layout(d.findViewById(R.id.recyclerView));
        // The adapter's items are MultiGongXu, and their codes pick the rows to tick.
        FooterListAdapter<?, ?> adapter = (FooterListAdapter<?, ?>) r.getAdapter();
        for (String code : codes) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Only the first row with a matching code is ticked, so codes 2 and 3 click
                // exactly two boxes.
                if (code.equals(((MultiGongXu) adapter.getItem(i)).gongXuHao)) {
                    r.getLayoutManager().findViewByPosition(i).findViewById(R.id.chk).performClick();
                    break;
                }
            }
        }
        // Confirming closes the dialog and hands the ticked processes to the screen.
        d.findViewById(R.id.line_confirm).performClick();
        assertFalse(d.isShowing());
    }

    private static List<String> cells(LinearLayout row) {
        // Reads each child TextView of a row or header in column order.
        String[] texts = new String[row.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) row.getChildAt(i)).getText().toString();
        }
        return Arrays.asList(texts);
    }
}
