// Stand-in for the playback controller of the braroto SDK (com.braroto.sdk.play.control), no registry
// serves it: the state of one playback (player position and duration in seconds, level, offline state,
// ids) that the app's PlayStatsProvider reads, kept up to date by progress messages (what 0x01) that the
// app's PlayHandler passes to handlePlayMessage. Its public methods let a player in another package
// (the VOD player stand-in) make the package-private PlayStatsProvider and PlayHandler.
package com.braroto.sdk.play.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.braroto.sdk.bi.BiInfoProvider;

import java.util.UUID;

public class PlayController {

    /** Message code of a progress report. */
    public static final int MSG_PROGRESS = 0x01;
    /** Keys of a progress report's Bundle: position and duration in seconds, level index. */
    public static final String KEY_POSITION = "position";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_LEVEL = "level";

    private static final String SESSION_ID = UUID.randomUUID().toString().replace("-", "");
    private static int reportsInProcess;

    /** The player's position and duration as last reported, in seconds. */
    static final class Player {
        private long position;
        private long duration;

        long playerGetCurrentPosition() {
            return position;
        }

        long playerGetTotalDuration() {
            return duration;
        }
    }

    /** The network the playback runs over: isAp() is true on Wi-Fi. */
    static final class ConnectionInfo {
        private final boolean ap;

        ConnectionInfo(boolean ap) {
            this.ap = ap;
        }

        boolean isAp() {
            return ap;
        }
    }

    final Player player = new Player();
    final String liveId;
    final String videoKey;
    final ConnectionInfo connectionInfo;
    final String mAcitvityId;
    final String sessionId = SESSION_ID;
    final String reportId = UUID.randomUUID().toString().replace("-", "");
    final Bundle params = new Bundle();
    int offlineState;
    int levelIndex = -1;
    int reportCount;
    int reportTotal;

    /**
     * One playback of videoKey; liveId and activityId are empty for on-demand video, and offline
     * tells whether it plays a downloaded copy.
     */
    public PlayController(Context context, String videoKey, String liveId, String activityId, boolean offline) {
        this.videoKey = videoKey;
        this.liveId = liveId == null ? "" : liveId;
        this.mAcitvityId = activityId;
        this.offlineState = offline ? 1 : 0;
        this.connectionInfo = connectionOf(context);
    }

    private static ConnectionInfo connectionOf(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        return new ConnectionInfo(info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /** The statistics of this playback. */
    public BiInfoProvider statsProvider() {
        return new PlayStatsProvider(this);
    }

    /** A handler on the calling thread's looper that applies progress messages to this playback. */
    public Handler handler() {
        return new PlayHandler(this);
    }

    String getCurrentStreamId() {
        if (videoKey == null) {
            return null;
        }
        return levelIndex != -1 ? videoKey + "_" + levelIndex : videoKey;
    }

    /** Applies a progress report (a Bundle with KEY_POSITION, KEY_DURATION, KEY_LEVEL) to the playback. */
    static void handlePlayMessage(PlayController controller, Object message) {
        if (controller == null || !(message instanceof Bundle)) {
            return;
        }
        Bundle report = (Bundle) message;
        synchronized (controller) {
            controller.player.position = report.getLong(KEY_POSITION, controller.player.position);
            controller.player.duration = report.getLong(KEY_DURATION, controller.player.duration);
            controller.levelIndex = report.getInt(KEY_LEVEL, controller.levelIndex);
            controller.reportCount++;
        }
        synchronized (PlayController.class) {
            reportsInProcess++;
            controller.reportTotal = reportsInProcess;
        }
    }
}
