// Stand-in for the LeCloud video player SDK, newer generation (com.lecloud.skin), a player no registry
// serves: the on-demand video view; its source names the video by "vuid" (with "uuid", playMode 10000).
package com.lecloud.skin.videoview.vod;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.skin.videoview.MediaDataVideoView;

public class UIVodVideoView extends MediaDataVideoView {

    public UIVodVideoView(Context context) {
        super(context);
    }

    @Override
    protected String describeSource(Bundle source) {
        String vuid = source.getString("vuid");
        return TextUtils.isEmpty(vuid) ? null : "点播 " + vuid;
    }
}
