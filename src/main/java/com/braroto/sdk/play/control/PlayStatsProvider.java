/*
 * Supplies playback statistics to a BI reporter by reading the shared PlayController's fields at
 * call time, and in one case writing to them, rather than caching anything. Values that need the
 * player fall back to 0 or null when the controller has none. Unset markers such as -1 become
 * null.
 */
package com.braroto.sdk.play.control;

import android.text.TextUtils;

import com.braroto.sdk.bi.BiInfoProvider;

final class PlayStatsProvider implements BiInfoProvider {
    final PlayController controller;

    PlayStatsProvider(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public long getPlayPosition() {

        if (controller.player != null) {
            // Without a live id the player position is reported, otherwise the current time in seconds.
            boolean noLiveId = TextUtils.isEmpty(controller.liveId);
            // The integer division drops milliseconds, so 1999 ms gives 1.
            return noLiveId ? controller.player.playerGetCurrentPosition() : System.currentTimeMillis() / 1000;
        }
        // No player means no position, so 0 is reported.
        return 0;
    }

    @Override
    public String getDuration() {
        if (controller.player != null) {
            long duration = controller.player.playerGetTotalDuration();
            // Durations above 6000 are clamped, so 7200 reports "6000" while 300 reports "300". A
            // negative value passes through unchanged.
            return duration > 6000 ? "6000" : duration + "";

        }
        // Null without a player, unlike getPlayPosition, which returns 0.
        return null;
    }

    @Override
    public String getVideoKey() {
        return controller.videoKey;
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public String getApFlag() {
        String isap = null;
        // Without connection info the flag stays null, so a report can tell unknown apart from
        // "0".
        if (controller.connectionInfo != null) {
            isap = controller.connectionInfo.isAp() ? "1" : "0";
        }
        return isap;
    }

    @Override
    public String getOfflineFlag() {
        String isoffline = null;
        // Only states 0 and 1 map to flags. The value -1 and any other value yield null.
        if (controller.offlineState != -1) {
            if (controller.offlineState == 0) {
                isoffline = "0";
            } else if (controller.offlineState == 1) {
                isoffline = "1";
            }
        }
        return isoffline;
    }

    @Override
    public String getPlayFlag() {
        return "0";
    }

    @Override
    public String getPercent() {
        return "100";
    }

    @Override
    public String getLevel() {
        // An index of -1 marks no level and gives null. Index 2 gives "2".
        return controller.levelIndex != -1 ? String.valueOf(controller.levelIndex) : null;
    }

    @Override
    public String getReportId() {
        return controller.reportId;
    }

    @Override
    public String getExtraData() {
        return null;
    }

    @Override
    public void setLcKey(String lcKey) {
        // Kept in the controller's params under "lc_key", so getLcKey reads back the same value.
        controller.params.putString("lc_key", lcKey);
    }

    @Override
    public String getLcKey() {
        return controller.params.getString("lc_key");
    }

    @Override
    public String getReportCount() {
        // String.valueOf on these counters means the result is never null.
        return String.valueOf(controller.reportCount);
    }

    @Override
    public String getReportTotal() {
        return String.valueOf(controller.reportTotal);
    }

    @Override
    public String getSessionId() {
        return controller.sessionId;
    }

    @Override
    public String getStreamId() {
        return controller.getCurrentStreamId();
    }

    @Override
    public String getActivityId() {
        return controller.mAcitvityId;
    }

    @Override
    public String getReportIdOrNull() {
        // Unlike getReportId, an empty report id is turned into null here.
        return !TextUtils.isEmpty(controller.reportId) ? controller.reportId : null;
    }

}
