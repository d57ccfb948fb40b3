/*
 * Drives the login form of MainActivity under Robolectric and checks that a refused login leaves
 * no trace on the server or the device. setUp starts the server through StandIn.start() before
 * each test and tearDown stops it, and queryInt reads that server's tables directly. The test
 * types an account and a password, clicks login and waits for the loading dialog to close. It then
 * checks the status text, the server's counter and binding columns, the stored user and the two
 * record-screen buttons.
 */
package com.obretix.nice.liangyousoft.ui.main;

import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.obretix.nice.liangyousoft.StandIn;
import com.obretix.nice.liangyousoft.data.SettingsStore;
import com.obretix.nice.liangyousoft.data.UserStore;
import com.obretix.nice.liangyousoft.data.entities.FixedYuanGongSetting;
import com.obretix.nice.liangyousoft.sheaf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sqlserver.SqlServerStandIn;

import static com.obretix.nice.liangyousoft.dao.TalvoViaQueriesTest.queryInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private SqlServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The licence check holds: no seat is granted, so even the right password is refused and nothing changes. */
    @Test
    public void everyLoginIsRefusedAndChangesNothing() throws Exception {
        FixedYuanGongSetting worker = new FixedYuanGongSetting();
        worker.yuanGongHao = "G001";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // a device has an Android id (the login binds to it); Robolectric's settings start without one
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A fixed worker G001 is on record before the clicks, so the HR08A worker-binding check
        // below covers a device that has one set.
        SettingsStore.saveFixedYuanGongSetting(activity, worker);
        TextView state = activity.findViewById(R.id.tv_login_state);

        // A wrong and a right-looking password each go through the same click, wait and check, and
        // each must end in the same refusal text.
        for (String password : new String[] {"wrong", "admin888"}) {
            ((EditText) activity.findViewById(R.id.edit_account_name)).setText("administrator");
            ((EditText) activity.findViewById(R.id.edit_login_password)).setText(password);
            activity.findViewById(R.id.btn_login).performClick();
            // The click starts work in the background; waiting until the loading dialog is gone,
            // rather than for a fixed time, makes the text read below the final one.
            StandIn.idleUntil(() -> !activity.isLoadingDialogShowing());
            assertEquals("用户名或密码错误", state.getText().toString());
        }
        // The counts are read after both attempts, so zero means neither attempt wrote anything:
        // no login count in S09A, no device id on a UserInfo row, no worker mark in HR08A.
        assertEquals("login counter", 0, queryInt("select S09A001 from S09A"));
        assertEquals("device binding", 0, queryInt("select count(*) from UserInfo where shoujiId is not null"));
        assertEquals("worker binding", 0, queryInt("select count(*) from HR08A where HR08A058 is not null"));
        // No user is stored and both record buttons stay disabled, just as before any login.
        assertNull(UserStore.getUser(activity));
        assertFalse(activity.findViewById(R.id.btn_xuan_kuan).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_zheng_chuang).isEnabled());
    }
}
