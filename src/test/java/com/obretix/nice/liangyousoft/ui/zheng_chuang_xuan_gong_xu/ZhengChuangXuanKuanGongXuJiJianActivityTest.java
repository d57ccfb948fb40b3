/*
 * Drives ZhengChuangXuanKuanGongXuJiJianActivity, opened by MainActivity's btn_zheng_chuang,
 * against the server from StandIn.start(): the worker lookup, the style, process, size and colour
 * pickers, bed scans that add rows to a table, manual and timed saves, and what the screen keeps
 * across a restart. setUp saves user G001 and turns query-only-itself off; a test that needs
 * another setting changes SettingsStore and calls open again, and the new screen reads it as it
 * starts. The helpers wait with StandIn.idleUntil on a view's text or the latest toast. toast does
 * not reset ShadowToast, so it returns at once when the latest toast already has that text.
 */
package com.obretix.nice.liangyousoft.ui.zheng_chuang_xuan_gong_xu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obretix.nice.liangyousoft.StandIn;
import com.obretix.nice.liangyousoft.data.SettingsStore;
import com.obretix.nice.liangyousoft.data.UserStore;
import com.obretix.nice.liangyousoft.data.entities.FixedYuanGongSetting;
import com.obretix.nice.liangyousoft.data.entities.User;
import com.obretix.nice.liangyousoft.sheaf.R;
import com.obretix.nice.liangyousoft.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import sqlserver.SqlServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhengChuangXuanKuanGongXuJiJianActivityTest {

    /**
     * Reassigned when a stopped server is started again mid-test, so tearDown stops the latest
     * one.
     */
    private SqlServerStandIn server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        User user = new User();
        user.userName = "administrator";
        user.userNo = "G001";
        UserStore.saveUser(ctx, user);
        SettingsStore.setQueryProductionOnlyItself(ctx, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen from the launcher's button. */
    private ActivityController<ZhengChuangXuanKuanGongXuJiJianActivity> open() {
        // Each call builds a new launcher and a new screen from its intent; screens opened earlier
        // are not destroyed.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_zheng_chuang).performClick();
        return Robolectric.buildActivity(ZhengChuangXuanKuanGongXuJiJianActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void until(Callable<Boolean> c) throws Exception {
        StandIn.idleUntil(c);
    }

    private static void toast(String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void search(Activity a, int id, String value) {
        EditText edit = a.findViewById(id);
        edit.setText(value);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Always looks up G001 and waits until 张三 is shown.
     */
    private static void worker(ZhengChuangXuanKuanGongXuJiJianActivity a) throws Exception {
        search(a, R.id.edit_yuan_gong_hao, "G001");
        until(() -> "张三".equals(text(a, R.id.tv_userName)));
    }

    /** The list of the dialog on top, when one is showing. */
    private static RecyclerView rv() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so after a picker closes this returns null until the
        // next one shows.
        return d != null && d.isShowing() ? d.findViewById(R.id.recyclerView) : null;
    }

    /** Waits for n rows in the showing dialog's list and lays them out. */
    private static RecyclerView rows(int n) throws Exception {
        // rv() is called again inside the wait, since a new dialog can replace the one seen
        // earlier.
        until(() -> rv() != null && rv().getAdapter().getItemCount() == n);
        RecyclerView rv = rv();
        // At 800 by 3000 px every row gets a child view; row() and tick() use getChildAt, which
        // counts laid-out children, so a child index equals a row position only while all rows
        // fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 3000);
        return rv;
    }

    private static RecyclerView list(Activity a, int button, int n) throws Exception {
        a.findViewById(button).performClick();
        return rows(n);
    }

    private static String row(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.text1)).getText().toString();
    }

    /** Ticks the given rows of the open process dialog and confirms. */
    private static void tick(RecyclerView rv, int... rows) {
        // Indexes are child positions; with no index given, only confirm is clicked.
        for (int i : rows) {
            rv.getChildAt(i).findViewById(R.id.chk).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.line_confirm).performClick();
    }

    /** Style K2024-01 from the picker, processes 2 合肩 and 3 上领 from the multi-select. */
    private static void styleAndProcesses(Activity a) throws Exception {
        list(a, R.id.tv_xuan_ze_kuan_hao, 4).getChildAt(1).performClick();
        tick(list(a, R.id.tv_xuan_ze_gong_xu, 6), 1, 2);
    }

    private static void scan(Activity a, String code, String rows) throws Exception {
        search(a, R.id.edit_zha_ma, code);
        // Waits until tv_bi_shu shows the expected total row count, e.g. "5" once Z0002 is added.
        until(() -> rows.equals(text(a, R.id.tv_bi_shu)));
    }

    /** A bundle of a style not on screen: the process dialog opens, its first row is ticked. */
    private static void scanNewStyle(Activity a, String code, int choices) throws Exception {
        search(a, R.id.edit_zha_ma, code);
        // The dialog must show exactly choices rows; only row 0 is ticked, so the bed's rows are
        // for that single process.
        tick(rows(choices), 0);
    }

    @Test
    public void workerStyleAndProcessPickersWithTheirRefusals() throws Exception {
        ZhengChuangXuanKuanGongXuJiJianActivity a = open().get();
        // With query-only-itself off, the worker field is open for input.
        assertTrue(a.findViewById(R.id.edit_yuan_gong_hao).isEnabled());
        a.findViewById(R.id.tv_xuan_ze_gong_xu).performClick();
        toast("请先扫员工号");

        search(a, R.id.edit_yuan_gong_hao, "G999");
        toast("未查询到数据");
        // The unknown worker's input is cleared.
        assertEquals("", text(a, R.id.edit_yuan_gong_hao));
        worker(a);
        assertEquals("1001", text(a, R.id.tv_private_num));
        assertEquals("", text(a, R.id.edit_yuan_gong_hao));
        assertTrue(a.findViewById(R.id.edit_zha_ma).isFocused());
        a.findViewById(R.id.tv_xuan_ze_gong_xu).performClick();
        toast("请先扫款号");

        // Row 0 is 无 and row 1 the first style.
        RecyclerView rv = list(a, R.id.tv_xuan_ze_kuan_hao, 4);
        assertEquals("无", row(rv, 0));
        assertEquals("K2024-01", row(rv, 1));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_query)).setText("-02");
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_search).performClick();
        rv = rows(2);
        assertEquals("K2024-02", row(rv, 1));
        rv.getChildAt(1).performClick();
        assertEquals("K2024-02", text(a, R.id.tv_kuan_hao));

        // A full pick of style and processes replaces K2024-02 with K2024-01.
        styleAndProcesses(a);
        assertEquals("K2024-01", text(a, R.id.tv_kuan_hao));
        assertEquals("2,3", text(a, R.id.tv_gong_xu_hao));
        assertEquals("合肩,上领", text(a, R.id.tv_gong_xu_ming));
        // Another style drops the processes: a bed of it waits for processes.
        list(a, R.id.tv_xuan_ze_kuan_hao, 4).getChildAt(2).performClick();
        // After switching to the third style row, Z0006 is refused for lack of processes and no
        // rows appear.
        search(a, R.id.edit_zha_ma, "Z0006");
        toast("工序不能为空");
        assertEquals("", text(a, R.id.tv_bi_shu));

        // The default locks the worker field; a query then keeps its text.
        SettingsStore.setQueryProductionOnlyItself(ctx, true);
        // A new screen is opened so that it reads the changed setting as it starts.
        a = open().get();
        assertFalse(a.findViewById(R.id.edit_yuan_gong_hao).isEnabled());
        worker(a);
        // With the field locked, the lookup leaves G001 in it instead of clearing it as in the
        // open case above.
        assertEquals("G001", text(a, R.id.edit_yuan_gong_hao));

        // A fixed worker stands in for the query and put the focus on the bundle field.
        fixedWorker();
        a = open().get();
        // The fixed worker fills name and number at start, so the process picker asks only for the
        // style.
        assertEquals("李四", text(a, R.id.tv_userName));
        assertEquals("1002", text(a, R.id.tv_private_num));
        assertTrue(a.findViewById(R.id.edit_zha_ma).isFocused());
        a.findViewById(R.id.tv_xuan_ze_gong_xu).performClick();
        toast("请先扫款号");
    }

    private void fixedWorker() {
        FixedYuanGongSetting w = new FixedYuanGongSetting();
        w.yuanGongHao = "G002";
        w.yuanGongXingMing = "李四";
        w.siHao = "1002";
        SettingsStore.saveFixedYuanGongSetting(ctx, w);
    }

    @Test
    public void sizeAndColourPickersNarrowTheBedScan() throws Exception {
        ZhengChuangXuanKuanGongXuJiJianActivity a = open().get();
        // Sizes depend on the chosen style, so with no style the picker refuses with
        // 数据为空，请检查是否已选款号.
        a.findViewById(R.id.tv_xuan_ze_chi_ma).performClick();
        toast("数据为空，请检查是否已选款号");

        worker(a);
        styleAndProcesses(a);
        // Three sizes, L, M and XL in that order; row 1 is M.
        RecyclerView rv = list(a, R.id.tv_xuan_ze_chi_ma, 3);
        assertEquals("L", row(rv, 0));
        assertEquals("XL", row(rv, 2));
        rv.getChildAt(1).performClick();
        assertEquals("M", text(a, R.id.tv_content_chi_ma));
        // Two colours, 白 then 蓝; row 0 is 白.
        rv = list(a, R.id.tv_xuan_ze_yan_se, 2);
        assertEquals("蓝", row(rv, 1));
        rv.getChildAt(0).performClick();
        assertEquals("白", text(a, R.id.tv_content_yan_se));

        // Size M and colour 白 narrow bed Z0001 down to one row of 10 pieces.
        scan(a, "Z0001", "1");
        assertEquals("10", text(a, R.id.tv_zong_shu));
    }

    @Test
    public void bedScanFillsTheTableOnceAndRefusesWithoutWorkerOrProcesses() throws Exception {
        ZhengChuangXuanKuanGongXuJiJianActivity a = open().get();
        // Without a worker the bed scan is refused.
        search(a, R.id.edit_zha_ma, "Z0001");
        toast("请先扫员工号");
        worker(a);
        // A new style opens the process dialog first; confirming none is refused.
        search(a, R.id.edit_zha_ma, "Z0006");
        // Z0006's style is new, so a process dialog with one row opens; confirming with nothing
        // ticked is refused, yet K2024-02 stays as the style.
        tick(rows(1));
        toast("工序不能为空");
        assertEquals("K2024-02", text(a, R.id.tv_kuan_hao));

        // Z0001 has only 上领 left: tickets 103, 106, 109 of cutting order CC001.
        scanNewStyle(a, "Z0001", 2);
        until(() -> "3".equals(text(a, R.id.tv_bi_shu)));
        assertEquals("K2024-01", text(a, R.id.tv_kuan_hao));
        // Three rows total 30 pieces, and the bed field is cleared for the next scan.
        assertEquals("30", text(a, R.id.tv_zong_shu));
        assertEquals("", text(a, R.id.edit_zha_ma));
        styleAndProcesses(a);
        // With processes 2 and 3 picked again, Z0002 brings the table to 5 rows and 50 pieces.
        scan(a, "Z0002", "5");
        assertEquals("50", text(a, R.id.tv_zong_shu));
        // Z0003 is refused as a duplicate and the count stays at 5.
        search(a, R.id.edit_zha_ma, "Z0003");
        toast("数据重复");
        assertEquals("5", text(a, R.id.tv_bi_shu));
    }

    @Test
    public void saveFromMenuAndAutoSaveWithTheirClearingRules() throws Exception {
        // setUp leaves auto-save as stored and it fires here; an interval of 3 means three seconds
        // of main-looper time.
        SettingsStore.setAutoSaveInterval(ctx, 3);
        ZhengChuangXuanKuanGongXuJiJianActivity a = open().get();
        worker(a);
        styleAndProcesses(a);
        scan(a, "Z0001", "5");
        // After two seconds the five rows are still unsaved; one more second reaches 3 and the
        // save runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("5", text(a, R.id.tv_bi_shu));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        toast("保存成功");
        assertEquals("", text(a, R.id.tv_bi_shu));
        // The worker is kept after a timed save.
        assertEquals("张三", text(a, R.id.tv_userName));
        // Saved: nothing of the bed is left for these processes.
        search(a, R.id.edit_zha_ma, "Z0002");
        // The saved rows now block Z0002 for the same processes.
        toast("此货已扫或工序不存在，请到扎码查询里查询是谁扫的");

        // A new screen without auto-save, for the manual save.
        SettingsStore.setAutoSave(ctx, false);
        ZhengChuangXuanKuanGongXuJiJianActivity b = open().get();
        worker(b);
        scanNewStyle(b, "Z0004", 2);
        until(() -> "2".equals(text(b, R.id.tv_bi_shu)));
        // With the server stopped, the menu save fails and both rows stay.
        server.stop();
        shadowOf(b).clickMenuItem(R.id.menu_action_save);
        toast("保存失败, 请重试");
        assertEquals("2", text(b, R.id.tv_bi_shu));
        // The new server is kept in the field, so tearDown stops this one.
        server = StandIn.start();
        shadowOf(b).clickMenuItem(R.id.menu_action_save);
        toast("保存成功");
        assertEquals("", text(b, R.id.tv_bi_shu));
        // Without a fixed worker, the manual save clears the worker and moves focus to the worker
        // field, so the next bed scan asks for one.
        assertEquals("", text(b, R.id.tv_userName));
        assertTrue(b.findViewById(R.id.edit_yuan_gong_hao).isFocused());
        search(b, R.id.edit_zha_ma, "Z0005");
        toast("请先扫员工号");

        // With a fixed worker a manual save keeps the worker.
        fixedWorker();
        // The fixed worker 李四 is in place at open, so the bed is scanned without a lookup.
        ZhengChuangXuanKuanGongXuJiJianActivity c = open().get();
        scanNewStyle(c, "Z0005", 2);
        until(() -> "1".equals(text(c, R.id.tv_bi_shu)));
        shadowOf(c).clickMenuItem(R.id.menu_action_save);
        until(() -> "".equals(text(c, R.id.tv_bi_shu)));
        // A manual save keeps a fixed worker and puts the focus back on the bed field.
        assertEquals("李四", text(c, R.id.tv_userName));
        assertTrue(c.findViewById(R.id.edit_zha_ma).isFocused());
    }

    /** The background work runs a step at a time, so the bed's rows arrive after the auto-save has started. */
    @Test
    public void rowsOfABedScannedWhileAnAutoSaveRunsStayForTheNextSave() throws Exception {
        SettingsStore.setAutoSaveInterval(ctx, 3);
        ZhengChuangXuanKuanGongXuJiJianActivity a = open().get();
        worker(a);
        styleAndProcesses(a);
        scan(a, "Z0004", "3");
        // A TestScheduler takes the IO scheduler's place, so background work runs only when
        // triggerActions is called and the test chooses each step's moment.
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(s -> io);
        try {
            // Z0001's style is the one shown, so no process dialog opens.
            search(a, R.id.edit_zha_ma, "Z0001");
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle(); // the style is the one shown: the bed query starts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the auto-save starts
            // Runs the queued IO work, including the bed query.
            io.triggerActions();
        } finally {
            // Cleared in finally, so the normal IO scheduler returns even if a step above throws.
            RxJavaHooks.setOnIOScheduler(null);
        }
        toast("保存成功");
        // The 3 saved rows of Z0004 are gone and the 5 rows of Z0001 remain for the next save.
        assertEquals("5", text(a, R.id.tv_bi_shu));
        assertEquals("张三", text(a, R.id.tv_userName));
    }

    @Test
    public void timeLabelRememberedStyleAndCameraScanRoutedByFocus() throws Exception {
        ActivityController<ZhengChuangXuanKuanGongXuJiJianActivity> c = open();
        ZhengChuangXuanKuanGongXuJiJianActivity a = c.get();
        ((TextView) a.findViewById(R.id.tv_dang_qian_shi_jian)).setText("");
        c.pause().resume();
        // This label carries the time to the second, not only the date.
        assertTrue(text(a, R.id.tv_dang_qian_shi_jian).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Focus decides which field a camera result goes to: the worker field here, the bed field
        // later.
        a.findViewById(R.id.edit_yuan_gong_hao).requestFocus();
        camera(a, Activity.RESULT_OK, "G001");
        until(() -> "张三".equals(text(a, R.id.tv_userName)));
        // A cancelled scan is answered with 扫码失败, 请重试.
        camera(a, Activity.RESULT_CANCELED, null);
        toast("扫码失败, 请重试");
        styleAndProcesses(a);
        // The screen is destroyed before a new one opens, so style and processes must come back
        // from storage.
        c.pause().stop().destroy();

        ZhengChuangXuanKuanGongXuJiJianActivity b = open().get();
        assertEquals("K2024-01", text(b, R.id.tv_kuan_hao));
        assertEquals("2,3", text(b, R.id.tv_gong_xu_hao));
        worker(b);
        // After the lookup, focus is on the bed field, so Z0001 from the camera is scanned as a
        // bed.
        assertTrue(b.findViewById(R.id.edit_zha_ma).isFocused());
        camera(b, Activity.RESULT_OK, "Z0001");
        until(() -> "5".equals(text(b, R.id.tv_bi_shu)));
    }

    /** The scan button starts the scanner; its answer comes back as the scanner sends it. */
    private static void camera(Activity a, int resultCode, String content) {
        a.findViewById(R.id.text_scan_vertical).performClick();
        // The request intent is read from the started activities and handed back with the result
        // code.
        Intent request = shadowOf(a).getNextStartedActivity();
        // The content goes under the SCAN_RESULT key; in the cancelled case the extra is present
        // with a null value.
        shadowOf(a).receiveResult(request, resultCode, new Intent().putExtra("SCAN_RESULT", content));
    }
}
