// Stand-in for the ddpush utilities (org.ddpush.im.util), no registry serves them:
// the current local date and time as text.
package org.ddpush.im.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /** The current local time as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
