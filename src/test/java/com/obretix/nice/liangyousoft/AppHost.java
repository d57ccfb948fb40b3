package com.obretix.nice.liangyousoft;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obretix.nice.liangyousoft.data.DatabaseConfigStore;
import com.obretix.nice.liangyousoft.data.entities.DatabaseConfig;
import com.obretix.nice.liangyousoft.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the app in its host, Robolectric. The host has made the Application; the
 * saved server configuration points at the SQL Server stand-in the start script runs on this machine
 * (port in -Dstandin.port), the emulated device has an Android id as a device has, then the
 * launcher screen opens and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        CustomApplication app = CustomApplication.getInstance();
        DatabaseConfig config = StandIn.config(Integer.parseInt(System.getProperty("standin.port", "14330")), StandIn.PASSWORD);
        DatabaseConfigStore.saveDatabaseConfig(app, config);
        app.setDatabaseConfig(config);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        System.out.println("== " + launcher.getTitle() + " ==");
        print(launcher.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println(shown + (view.isEnabled() ? "" : "  (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
