// Stand-in for the LeCloud video player SDK, newer generation (com.lecloud.sdk), a player no registry
// serves: told of a video view's events. The stand-in views report 208 when the source is prepared
// (the app starts playback on it), then 209 playing, 210 paused, 211 stopped and -1 for an error,
// each with a Bundle holding "source" (what plays) and "position" (seconds).
package com.lecloud.sdk.videoview;

import android.os.Bundle;

public interface VideoViewListener {
    void onStateResult(int event, Bundle bundle);
}
