// Stand-in for the LeCloud video player SDK, newer generation (com.lecloud.sdk), a player no registry
// serves: a video view that plays what a data-source Bundle names.
package com.lecloud.sdk.videoview;

import android.os.Bundle;

public interface IMediaDataVideoView {
    void setDataSource(Bundle source);

    void setVideoViewListener(VideoViewListener listener);

    void setCacheWatermark(int high, int low);

    void setMaxDelayTime(int millis);

    void setCachePreSize(int size);

    void setCacheMaxSize(int size);

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();
}
