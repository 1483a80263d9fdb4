// Stand-in for the LeCloud video player SDK, newer generation (com.lecloud.skin), a player no registry
// serves: the live-event video view; its source names the event by "actionId" (playMode 10002). A live
// stream's position is the wall clock, in seconds.
package com.lecloud.skin.videoview.live;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.skin.videoview.MediaDataVideoView;

public class UIActionLiveVideoView extends MediaDataVideoView {

    public UIActionLiveVideoView(Context context) {
        super(context);
    }

    @Override
    protected String describeSource(Bundle source) {
        String actionId = source.getString("actionId");
        return TextUtils.isEmpty(actionId) ? null : "直播 " + actionId;
    }

    @Override
    protected long position(long playedSeconds) {
        return System.currentTimeMillis() / 1000;
    }
}
