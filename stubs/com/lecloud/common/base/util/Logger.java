// Stand-in for the LeCloud video player SDK (com.lecloud), a player no registry serves:
// its logger, which writes to the Android log and keeps the latest lines until LogUtils.clearLog().
package com.lecloud.common.base.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    private static final int MAX_LINES = 200;
    static final List<String> LINES = new ArrayList<String>();

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        synchronized (LINES) {
            if (LINES.size() == MAX_LINES) {
                LINES.remove(0);
            }
            LINES.add(tag + ": " + message);
        }
    }
}
