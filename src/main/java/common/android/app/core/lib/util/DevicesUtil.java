package common.android.app.core.lib.util;

import android.content.Context;
import android.provider.Settings;

public class DevicesUtil {

    /** The device's Android id, which the login binds a user to. */
    public static String getDeviceUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
