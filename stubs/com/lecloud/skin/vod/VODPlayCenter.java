// Stand-in for the LeCloud video player SDK (com.lecloud), a player no registry serves:
// the on-demand player. getPlayerView() is a frame with a line saying what plays and its state, a
// play/pause button and a full-screen button. There is no decoder: playing runs a one-second clock over
// a nominal duration. Each playback has a braroto PlayController that the clock keeps up to date through
// the app's PlayHandler (message 0x01), and getCurrentPosition() reads back from it.
// States reported to PlayerStateCallback.onStateChange, and returned by getCurrentPlayState():
// 0 idle, 2 play, 3 pause, 7 resume (playing again), 6 stop (end reached or destroyed), -1 error.
package com.lecloud.skin.vod;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroto.sdk.bi.BiInfoProvider;
import com.braroto.sdk.play.control.PlayController;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;

import java.util.Locale;

public class VODPlayCenter {

    public static final int STATE_IDLE = 0;
    public static final int PLAYER_VIDEO_PLAY = 2;
    public static final int PLAYER_VIDEO_PAUSE = 3;
    public static final int PLAYER_STOP = 6;
    public static final int PLAYER_VIDEO_RESUME = 7;
    public static final int PLAYER_ERROR = -1;

    /** The nominal length, in seconds, of every video this stand-in plays. */
    public static final long DURATION_SECONDS = 300;
    private static final int LEVEL_INDEX = 0;

    private final Context context;
    private final FrameLayout playerView;
    private final TextView statusText;
    private final TextView playPauseButton;
    private final TextView screenButton;
    private final Handler clock = new Handler(Looper.getMainLooper());

    private OnClickCallback onClickCallback;
    private PlayerStateCallback playerStateCallback;
    private DownloadCenter downloadCenter;
    private boolean fullScreen;

    private int state = STATE_IDLE;
    private String title;
    private String videoId;
    private long playedSeconds;
    private PlayController controller;
    private BiInfoProvider stats;
    private Handler controllerHandler;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            playedSeconds++;
            report();
            if (playedSeconds >= DURATION_SECONDS) {
                changeState(PLAYER_STOP);
            } else {
                clock.postDelayed(this, 1000);
            }
        }
    };

    /** showControls: whether the view shows its play/pause and full-screen buttons. */
    public VODPlayCenter(Context context, boolean showControls) {
        this.context = context;
        playerView = new FrameLayout(context);
        playerView.setBackgroundColor(Color.BLACK);
        statusText = new TextView(context);
        statusText.setTextColor(Color.WHITE);
        statusText.setGravity(Gravity.CENTER);
        playerView.addView(statusText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        playPauseButton = controlButton(context);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == PLAYER_VIDEO_PAUSE) {
                    resumeVideo();
                } else {
                    pauseVideo();
                }
            }
        });
        screenButton = controlButton(context);
        screenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreen = !fullScreen;
                showState();
                if (onClickCallback != null) {
                    onClickCallback.onClick(fullScreen ? 0 : 1);
                }
            }
        });
        controls.addView(playPauseButton);
        controls.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        controls.addView(screenButton);
        controls.setVisibility(showControls ? View.VISIBLE : View.GONE);
        playerView.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        showState();
    }

    private static TextView controlButton(Context context) {
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    public View getPlayerView() {
        return playerView;
    }

    public void setOnClickCallback(OnClickCallback callback) {
        onClickCallback = callback;
    }

    public void setPlayerStateCallback(PlayerStateCallback callback) {
        playerStateCallback = callback;
    }

    /** Binds the download centre, which the stand-in keeps but downloads nothing through. */
    public void bindDownload(DownloadCenter center) {
        downloadCenter = center;
    }

    public void playVideo(String uu, String vu, String key, String p, String title) {
        playVideo(uu, vu, key, p, title, false);
    }

    /** Plays video vu of user uu; key is kept as the playback's lc_key, p and offline are recorded. */
    public void playVideo(String uu, String vu, String key, String p, String title, boolean offline) {
        clock.removeCallbacks(tick);
        this.title = title;
        this.videoId = vu;
        playedSeconds = 0;
        controller = new PlayController(context, vu, "", null, offline);
        stats = controller.statsProvider();
        stats.setLcKey(key);
        controllerHandler = controller.handler();
        if (TextUtils.isEmpty(uu) || TextUtils.isEmpty(vu)) {
            changeState(PLAYER_ERROR);
            return;
        }
        report();
        changeState(PLAYER_VIDEO_PLAY);
        clock.postDelayed(tick, 1000);
    }

    public void pauseVideo() {
        if (state == PLAYER_VIDEO_PLAY || state == PLAYER_VIDEO_RESUME) {
            clock.removeCallbacks(tick);
            changeState(PLAYER_VIDEO_PAUSE);
        }
    }

    public void resumeVideo() {
        if (state == PLAYER_VIDEO_PAUSE) {
            changeState(PLAYER_VIDEO_RESUME);
            clock.postDelayed(tick, 1000);
        }
    }

    public void destroyVideo() {
        clock.removeCallbacks(tick);
        if (state == PLAYER_VIDEO_PLAY || state == PLAYER_VIDEO_RESUME || state == PLAYER_VIDEO_PAUSE) {
            changeState(PLAYER_STOP);
        }
    }

    public int getCurrentPlayState() {
        return state;
    }

    /** The position of the current playback in milliseconds, as its PlayController holds it. */
    public long getCurrentPosition() {
        return stats == null ? 0 : stats.getPlayPosition() * 1000;
    }

    /** The controller of the current playback, or null before the first playVideo. */
    public PlayController getPlayController() {
        return controller;
    }

    /** Hands the playback's progress to its controller through the app's PlayHandler. */
    private void report() {
        Bundle progress = new Bundle();
        progress.putLong(PlayController.KEY_POSITION, playedSeconds);
        progress.putLong(PlayController.KEY_DURATION, DURATION_SECONDS);
        progress.putInt(PlayController.KEY_LEVEL, LEVEL_INDEX);
        // Delivered at once (on this, the main thread) so the controller never lags the clock.
        controllerHandler.dispatchMessage(Message.obtain(controllerHandler, PlayController.MSG_PROGRESS, progress));
        showState();
    }

    private void changeState(int newState) {
        state = newState;
        showState();
        if (playerStateCallback != null) {
            playerStateCallback.onStateChange(newState);
        }
    }

    private void showState() {
        String word;
        switch (state) {
            case PLAYER_VIDEO_PLAY:
            case PLAYER_VIDEO_RESUME:
                word = "播放中";
                break;
            case PLAYER_VIDEO_PAUSE:
                word = "已暂停";
                break;
            case PLAYER_STOP:
                word = "已停止";
                break;
            case PLAYER_ERROR:
                word = "无法播放";
                break;
            default:
                word = "未播放";
                break;
        }
        StringBuilder text = new StringBuilder();
        if (videoId != null) {
            text.append(TextUtils.isEmpty(title) ? videoId : title).append('\n');
            text.append(String.format(Locale.US, "%02d:%02d / %02d:%02d  ", playedSeconds / 60, playedSeconds % 60,
                    DURATION_SECONDS / 60, DURATION_SECONDS % 60));
        }
        text.append(word);
        statusText.setText(text);
        playPauseButton.setText(state == PLAYER_VIDEO_PAUSE ? "播放" : "暂停");
        screenButton.setText(fullScreen ? "半屏" : "全屏");
    }
}
