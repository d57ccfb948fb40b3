/*
 * Checks the launcher screen as it opens without a saved user: the last login name saved through
 * UserStore fills the account field, the login and server-config buttons carry their labels, and
 * login is enabled while the two record-screen buttons are not.
 */
package com.obretix.nice.liangyousoft.ui.main;

import android.widget.Button;
import android.widget.EditText;

import com.obretix.nice.liangyousoft.data.UserStore;
import com.obretix.nice.liangyousoft.sheaf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithFieldsAndButtonsAndRecordScreensNeedAUser() {
        // Saved before setupActivity, so the value is already there when the screen fills its
        // account field during setup.
        UserStore.setLastLoginName(org.robolectric.RuntimeEnvironment.getApplication(), "administrator");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("administrator", ((EditText) activity.findViewById(R.id.edit_account_name)).getText().toString());
        assertNotNull(activity.findViewById(R.id.edit_login_password));
        assertEquals("登录", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("配置服务器", ((Button) activity.findViewById(R.id.btn_server_config)).getText().toString());
        // With no user saved, both record-screen buttons start disabled.
        assertFalse(activity.findViewById(R.id.btn_xuan_kuan).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_zheng_chuang).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
    }
}
