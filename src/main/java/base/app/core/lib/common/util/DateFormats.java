package base.app.core.lib.common.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    /** A day, as HR111A003 holds it. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** A day and time, as the datetime HR111A008 takes it. */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
