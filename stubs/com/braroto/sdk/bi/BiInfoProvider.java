// Stand-in for the player statistics interface of the braroto SDK (com.braroto.sdk.bi), no registry
// serves it: what a playback reports, as read by the app's PlayStatsProvider.
package com.braroto.sdk.bi;

public interface BiInfoProvider {
    long getPlayPosition();

    String getDuration();

    String getVideoKey();

    String getExtraInfo();

    String getApFlag();

    String getOfflineFlag();

    String getPlayFlag();

    String getPercent();

    String getLevel();

    String getReportId();

    String getExtraData();

    void setLcKey(String lcKey);

    String getLcKey();

    String getReportCount();

    String getReportTotal();

    String getSessionId();

    String getStreamId();

    String getActivityId();

    String getReportIdOrNull();
}
