/*
 * Shows a Toast at once, using the short duration when none is given.
 */
package base.lib.android.core.app.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
