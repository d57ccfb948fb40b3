/*
 * Checks that SettingsStore, UserStore and DatabaseConfigStore keep what is written to them, using
 * the Robolectric application context. Each test first checks the values read when nothing is
 * stored, then writes values and reads them back, including edge cases such as a zero interval and
 * a null user.
 */
package com.obretix.nice.liangyousoft.data;

import android.content.Context;

import com.obretix.nice.liangyousoft.data.entities.DatabaseConfig;
import com.obretix.nice.liangyousoft.data.entities.FixedGongXuSetting;
import com.obretix.nice.liangyousoft.data.entities.FixedYuanGongSetting;
import com.obretix.nice.liangyousoft.data.entities.MultiGongXu;
import com.obretix.nice.liangyousoft.data.entities.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Every store call takes this Context. The tests rely on its preferences being empty at the
     * start of each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsWrittenAreReadBack() {
        // With nothing stored, auto-save is on, the interval is 5, there is no fixed worker, and
        // the multi-process list is empty rather than null.
        assertTrue(SettingsStore.isAutoSave(context));
        assertEquals(5, SettingsStore.getAutoSaveInterval(context));
        assertNull(SettingsStore.getFixedYuanGongSetting(context));
        assertTrue(SettingsStore.getMultiGongXuList(context).isEmpty());

        SettingsStore.setAutoSave(context, false);
        // A zero interval is accepted here but read back as 1, as asserted below.
        SettingsStore.setAutoSaveInterval(context, 0);
        SettingsStore.setSaveInOrder(context, true);
        SettingsStore.setQueryProductionOnlyItself(context, false);
        FixedYuanGongSetting worker = new FixedYuanGongSetting();
        worker.yuanGongHao = "1001";
        worker.yuanGongXingMing = "张三";
        worker.siHao = "E01";
        SettingsStore.saveFixedYuanGongSetting(context, worker);
        FixedGongXuSetting process = new FixedGongXuSetting();
        process.gongXuHao = "3";
        process.gongXuName = "锁边";
        SettingsStore.saveFixedGongXuSetting(context, process);
        MultiGongXu first = new MultiGongXu();
        first.gongXuHao = "1";
        first.gongXuName = "裁剪";
        MultiGongXu second = new MultiGongXu();
        second.gongXuHao = "2";
        second.gongXuName = "车缝";
        // The saved list must come back in the same order, with both fields of each entry.
        SettingsStore.saveMultiGongXuList(context, Arrays.asList(first, second));

        assertFalse(SettingsStore.isAutoSave(context));
        assertEquals("the interval is at least one second", 1, SettingsStore.getAutoSaveInterval(context));
        assertTrue(SettingsStore.isSaveInOrder(context));
        assertFalse(SettingsStore.isQueryProductionOnlyItself(context));
        assertEquals("张三", SettingsStore.getFixedYuanGongSetting(context).yuanGongXingMing);
        assertEquals("E01", SettingsStore.getFixedYuanGongSetting(context).siHao);
        assertEquals("锁边", SettingsStore.getFixedGongXuSetting(context).gongXuName);
        List<MultiGongXu> list = SettingsStore.getMultiGongXuList(context);
        assertEquals(2, list.size());
        assertEquals("2", list.get(1).gongXuHao);
        assertEquals("车缝", list.get(1).gongXuName);
    }

    @Test
    public void userAndDatabaseConfigWrittenAreReadBack() {
        // With nothing saved, both getters return null.
        assertNull(UserStore.getUser(context));
        assertNull(DatabaseConfigStore.loadDatabaseConfig(context));

        User user = new User();
        user.userName = "管理员";
        user.userNo = "administrator";
        UserStore.saveUser(context, user);
        UserStore.setLastLoginName(context, "administrator");
        DatabaseConfig config = new DatabaseConfig();
        config.host = "127.0.0.1";
        config.port = "14330";
        config.databaseName = "garment";
        config.userName = "sa";
        config.password = "standin";
        DatabaseConfigStore.saveDatabaseConfig(context, config);

        assertEquals("管理员", UserStore.getUser(context).userName);
        assertEquals("administrator", UserStore.getLastLoginName(context));
        // The config string joins host:port/database/user/password, so one comparison checks all
        // five fields.
        assertEquals("127.0.0.1:14330/garment/sa/standin", DatabaseConfigStore.loadDatabaseConfig(context).toString());

        // Saving null clears the stored user, so getUser returns null again.
        UserStore.saveUser(context, null);
        assertNull(UserStore.getUser(context));
    }
}
