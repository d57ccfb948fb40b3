/*
 * Exercises the settings dialog opened from MainActivity's settings button: it shows the stored
 * values, lets a fixed worker and process be picked from server lists, and writes everything back
 * through SettingsStore on the positive button. setUp starts the server and saves user G001 before
 * building MainActivity; tests elsewhere in the document show the record-screen buttons stay
 * disabled without a user, and the first test clicks one. The helpers openSettings, pick and save
 * each click, then drain the main looper or wait with StandIn.idleUntil before they return, so the
 * steps of a test take effect in the order written.
 */
package com.obretix.nice.liangyousoft.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obretix.nice.liangyousoft.StandIn;
import com.obretix.nice.liangyousoft.data.SettingsStore;
import com.obretix.nice.liangyousoft.data.UserStore;
import com.obretix.nice.liangyousoft.data.entities.FixedGongXuSetting;
import com.obretix.nice.liangyousoft.data.entities.FixedYuanGongSetting;
import com.obretix.nice.liangyousoft.data.entities.User;
import com.obretix.nice.liangyousoft.sheaf.R;
import com.obretix.nice.liangyousoft.ui.main.MainActivity;
import com.obretix.nice.liangyousoft.ui.xuan_kuan_gong_xu_ji_jian.XuanKuanGongXuJiJianActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import sqlserver.SqlServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    /**
     * The application context through which SettingsStore and UserStore are read and written.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SqlServerStandIn server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        User user = new User();
        user.userNo = "G001";
        user.userName = "uG001";
        UserStore.saveUser(ctx, user);
        // Built after the user is saved, so the launcher opens with its record buttons enabled.
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsPickedOnTheLauncherLetTheRecordScreenStartWithTheFixedWorker() throws Exception {
        // Stored as false so that ticking chk_query_only_itself below is a real change; being true
        // is what leaves the worker field disabled on the record screen at the end.
        SettingsStore.setQueryProductionOnlyItself(ctx, false);
        AlertDialog settings = openSettings();
        // Nothing is fixed yet, so the worker field reads 无; the interval, not set by this test,
        // reads 5.
        assertEquals("无", text(settings, R.id.tv_fixed_yuan_gong));
        assertEquals("5", text(settings, R.id.edit_auto_save_interval));

        // Row 0 is 无 and the server's workers follow, so position 2 is G002 李四.
        pick(settings, R.id.tv_fixed_yuan_gong, Arrays.asList("无", "G001 张三", "G002 李四", "G003 王五", "G004 赵六"), 2);
        assertEquals("G002 李四", text(settings, R.id.tv_fixed_yuan_gong));
        // Position 3 is process 3 上领, which is read back below as gongXuHao "3".
        pick(settings, R.id.tv_fixed_gong_xu, Arrays.asList("无", "1 裁片", "2 合肩", "3 上领"), 3);
        ((CheckBox) settings.findViewById(R.id.chk_query_only_itself)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chk_auto_save)).setChecked(false);
        ((EditText) settings.findViewById(R.id.edit_auto_save_interval)).setText("30");
        // The positive button saves; save also asserts the dialog has closed.
        save(settings);

        // Only the process code, the auto-save flag and the interval are read back here; the
        // worker choice is checked through the record screen instead.
        assertEquals("3", SettingsStore.getFixedGongXuSetting(ctx).gongXuHao);
        assertFalse(SettingsStore.isAutoSave(ctx));
        assertEquals(30, SettingsStore.getAutoSaveInterval(ctx));

        // Robolectric only records the started intent, so the test builds the record screen from
        // it by hand.
        main.findViewById(R.id.btn_xuan_kuan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        XuanKuanGongXuJiJianActivity screen = Robolectric.buildActivity(XuanKuanGongXuJiJianActivity.class, intent).setup().get();
        // The fixed worker G002 appears at once with name 李四 and number 1002, the worker field is
        // locked, and focus waits on the bundle field.
        assertEquals("李四", ((TextView) screen.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals("1002", ((TextView) screen.findViewById(R.id.tv_private_num)).getText().toString());
        assertFalse(screen.findViewById(R.id.edit_yuan_gong_hao).isEnabled());
        assertTrue(screen.findViewById(R.id.edit_zha_ma).isFocused());
    }

    @Test
    public void noneClearsTheFixedWorkerAndProcess() throws Exception {
        // Worker G001 and process 1 are saved straight through SettingsStore, so the dialog opens
        // with values it can show and then clear.
        FixedYuanGongSetting worker = new FixedYuanGongSetting();
        worker.yuanGongHao = "G001";
        worker.yuanGongXingMing = "张三";
        worker.siHao = "1001";
        SettingsStore.saveFixedYuanGongSetting(ctx, worker);
        FixedGongXuSetting gongXu = new FixedGongXuSetting();
        gongXu.gongXuHao = "1";
        gongXu.gongXuName = "裁片";
        SettingsStore.saveFixedGongXuSetting(ctx, gongXu);

        AlertDialog settings = openSettings();
        assertEquals("G001 张三", text(settings, R.id.tv_fixed_yuan_gong));
        assertEquals("1 裁片", text(settings, R.id.tv_fixed_gong_xu));
        // A null list skips the row check; position 0 is the 无 row in both pickers.
        pick(settings, R.id.tv_fixed_yuan_gong, null, 0);
        pick(settings, R.id.tv_fixed_gong_xu, null, 0);
        assertEquals("无", text(settings, R.id.tv_fixed_yuan_gong));
        save(settings);

        // Picking 无 and saving removes both settings, so the getters return null.
        assertNull(SettingsStore.getFixedYuanGongSetting(ctx));
        assertNull(SettingsStore.getFixedGongXuSetting(ctx));
    }

    @Test
    public void aFailedWorkerListSaysSoAndListsNothing() throws Exception {
        AlertDialog settings = openSettings();
        // Stopped after the dialog is open but before the worker list is asked for, so only the
        // list load fails.
        server.stop();
        settings.findViewById(R.id.tv_fixed_yuan_gong).performClick();
        // The failure is reported asynchronously; its toast text is what marks it as handled.
        StandIn.idleUntil(() -> "获取员工失败".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The picker still opens but holds no rows at all, not even 无.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Clicks the launcher's settings button and drains the main looper, so the dialog is built and
     * shown before it is fetched as the latest dialog.
     */
    private AlertDialog openSettings() {
        main.findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void save(AlertDialog settings) {
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isShowing());
    }

    /** Opens the picker of the field, waits for its rows (checks their texts when given) and taps one. */
    private static void pick(AlertDialog settings, int field, List<String> expected, int position) throws Exception {
        // The picker is the dialog this click opens, so it is read as the latest dialog right
        // after the click.
        settings.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // A count above 1 means at least one server row has loaded beyond 无.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() > 1);
        // A RecyclerView creates no child views until it is measured and laid out; a 4000 by 4000
        // box gives every row of these short lists a view, so findViewByPosition returns one for
        // each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
        if (expected != null) {
            String[] texts = new String[list.getAdapter().getItemCount()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = ((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.text1)).getText().toString();
            }
            assertEquals(expected, Arrays.asList(texts));
        }
        // Tapping a row picks it and closes the picker, which the next line checks.
        list.getLayoutManager().findViewByPosition(position).performClick();
        assertFalse(picker.isShowing());
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
