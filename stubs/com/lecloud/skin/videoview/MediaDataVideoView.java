// Stand-in for the LeCloud video player SDK, newer generation (com.lecloud.skin), a player no registry
// serves: the shared part of the on-demand and live views. A frame with a line saying what plays and
// its state. There is no decoder: setDataSource checks the source and reports 208 (prepared) on the
// main looper; onStart plays (209) on a one-second clock; onPause pauses (210) and the next onResume
// plays again; onDestroy stops (211). A source without its id reports -1.
package com.lecloud.skin.videoview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;

public abstract class MediaDataVideoView extends FrameLayout implements IMediaDataVideoView {

    public static final int EVENT_ERROR = -1;
    public static final int EVENT_PREPARED = 208;
    public static final int EVENT_PLAYING = 209;
    public static final int EVENT_PAUSED = 210;
    public static final int EVENT_STOPPED = 211;

    private final TextView statusText;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private VideoViewListener listener;
    private String source;
    private int state = 0;
    private boolean pausedByLifecycle;
    private long playedSeconds;

    private int cacheWatermarkHigh;
    private int cacheWatermarkLow;
    private int maxDelayTime;
    private int cachePreSize;
    private int cacheMaxSize;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            playedSeconds++;
            showState();
            clock.postDelayed(this, 1000);
        }
    };

    public MediaDataVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        statusText = new TextView(context);
        statusText.setTextColor(Color.WHITE);
        statusText.setGravity(Gravity.CENTER);
        addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showState();
    }

    /** What the source names, e.g. "点播 vuid", or null when it lacks the id this view needs. */
    protected abstract String describeSource(Bundle source);

    /** The position shown and reported while playing, in seconds. */
    protected long position(long playedSeconds) {
        return playedSeconds;
    }

    @Override
    public void setDataSource(Bundle bundle) {
        clock.removeCallbacks(tick);
        playedSeconds = 0;
        pausedByLifecycle = false;
        source = bundle == null ? null : describeSource(bundle);
        if (source == null) {
            post(EVENT_ERROR);
        } else {
            post(EVENT_PREPARED);
        }
    }

    @Override
    public void setVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCacheWatermark(int high, int low) {
        cacheWatermarkHigh = high;
        cacheWatermarkLow = low;
    }

    @Override
    public void setMaxDelayTime(int millis) {
        maxDelayTime = millis;
    }

    @Override
    public void setCachePreSize(int size) {
        cachePreSize = size;
    }

    @Override
    public void setCacheMaxSize(int size) {
        cacheMaxSize = size;
    }

    @Override
    public void onStart() {
        if (source != null && state != EVENT_PLAYING && state != EVENT_STOPPED) {
            play();
        }
    }

    @Override
    public void onResume() {
        if (pausedByLifecycle && state == EVENT_PAUSED) {
            pausedByLifecycle = false;
            play();
        }
    }

    @Override
    public void onPause() {
        if (state == EVENT_PLAYING) {
            clock.removeCallbacks(tick);
            pausedByLifecycle = true;
            changeState(EVENT_PAUSED);
        }
    }

    @Override
    public void onDestroy() {
        clock.removeCallbacks(tick);
        if (state == EVENT_PLAYING || state == EVENT_PAUSED || state == EVENT_PREPARED) {
            changeState(EVENT_STOPPED);
        }
        listener = null;
    }

    private void play() {
        changeState(EVENT_PLAYING);
        clock.removeCallbacks(tick);
        clock.postDelayed(tick, 1000);
    }

    /** Reports the event on the main looper, as a player reports from its own thread. */
    private void post(final int event) {
        clock.post(new Runnable() {
            @Override
            public void run() {
                changeState(event);
            }
        });
    }

    private void changeState(int event) {
        state = event;
        showState();
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("source", source);
            bundle.putLong("position", position(playedSeconds));
            listener.onStateResult(event, bundle);
        }
    }

    private void showState() {
        String word;
        switch (state) {
            case EVENT_PREPARED:
                word = "准备就绪";
                break;
            case EVENT_PLAYING:
                word = "播放中 " + playedSeconds + "s";
                break;
            case EVENT_PAUSED:
                word = "已暂停";
                break;
            case EVENT_STOPPED:
                word = "已停止";
                break;
            case EVENT_ERROR:
                word = "无法播放";
                break;
            default:
                word = "未播放";
                break;
        }
        statusText.setText(source == null ? word : source + "\n" + word);
    }
}
