// Stand-in for the LeCloud video player SDK (com.lecloud), a player no registry serves:
// the download centre a player is bound to; the stand-in downloads nothing and keeps its settings only.
package com.lecloud.download.control;

import android.content.Context;

public class DownloadCenter {

    private static DownloadCenter instance;

    private boolean showMsg = true;

    private DownloadCenter() {
    }

    public static synchronized DownloadCenter getInstances(Context context) {
        if (instance == null) {
            instance = new DownloadCenter();
        }
        return instance;
    }

    /** Whether a finished download is announced to the user. */
    public void allowShowMsg(boolean show) {
        showMsg = show;
    }
}
