// Stand-in for the LeCloud video player SDK (com.lecloud), a player no registry serves:
// clears the lines the Logger kept.
package com.lecloud.common.base.util;

public class LogUtils {

    public static void clearLog() {
        synchronized (Logger.LINES) {
            Logger.LINES.clear();
        }
    }
}
