/*
 * Drives the server configuration dialog that is opened from MainActivity, against a running
 * SqlServerStandIn. A submitted config is tested against the server first. If the test fails, a
 * toast says so and neither the saved nor the application's config changes. If it succeeds, the
 * config is saved and applied at once. The submit helper opens the dialog, checks its prefilled
 * fields, fills port and password if given, presses OK, and then waits for a new toast, because
 * the connection test answers on the main looper.
 */
package com.obretix.nice.liangyousoft.ui.config;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.obretix.nice.liangyousoft.CustomApplication;
import com.obretix.nice.liangyousoft.StandIn;
import com.obretix.nice.liangyousoft.data.DatabaseConfigStore;
import com.obretix.nice.liangyousoft.data.entities.DatabaseConfig;
import com.obretix.nice.liangyousoft.sheaf.R;
import com.obretix.nice.liangyousoft.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sqlserver.SqlServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConfigDialogTest {

    private SqlServerStandIn server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server starts before the launcher, so the app's config already points at its port
        // when the dialog reads it.
        server = StandIn.start();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void testsThenSavesAndAppliesOrRefuses() throws Exception {
        // Kept so the refused submit can be checked to leave this same object in place.
        DatabaseConfig current = CustomApplication.getInstance().getDatabaseConfig();

        submit("wrong");
        assertEquals("当前配置无效", ShadowToast.getTextOfLatestToast());
        // A refused config is not saved, so the store stays empty.
        assertNull(DatabaseConfigStore.loadDatabaseConfig(activity));
        assertSame(current, CustomApplication.getInstance().getDatabaseConfig());

        submit(StandIn.PASSWORD);
        assertEquals("配置服务器成功, 立即生效", ShadowToast.getTextOfLatestToast());
        String expected = "127.0.0.1:" + server.getPort() + "/garment/sa/standin";
        assertEquals(expected, DatabaseConfigStore.loadDatabaseConfig(activity).toString());
        assertEquals(expected, CustomApplication.getInstance().getDatabaseConfig().toString());

        // Reopened, the saved port and password are filled in, the password masked: saved again unchanged.
        AlertDialog dialog = submit(null);
        assertEquals(String.valueOf(server.getPort()), text(dialog, R.id.edit_port));
        assertEquals(StandIn.PASSWORD, text(dialog, R.id.edit_password));
        EditText password = dialog.findViewById(R.id.edit_password);
        // Masking the input type keeps only the variation bits, which must be the password
        // variation for the field to be masked.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals("配置服务器成功, 立即生效", ShadowToast.getTextOfLatestToast());
        assertEquals(expected, DatabaseConfigStore.loadDatabaseConfig(activity).toString());
    }

    /**
     * Opens the dialog from the launcher, checks the fields show the current config, fills port and
     * password unless the password is null, and submits.
     */
    private AlertDialog submit(String password) throws Exception {
        activity.findViewById(R.id.btn_server_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("127.0.0.1", text(dialog, R.id.edit_server));
        assertEquals("garment", text(dialog, R.id.edit_dbName));
        assertEquals("sa", text(dialog, R.id.edit_account));
        if (password != null) {
            ((EditText) dialog.findViewById(R.id.edit_port)).setText(String.valueOf(server.getPort()));
            ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        }
        // Counting toasts before the click lets the wait end on the next toast, whatever its
        // message.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        // The dialog must be closed after either outcome.
        assertEquals(false, dialog.isShowing());
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }
}
