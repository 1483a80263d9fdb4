/*
 * A lazily made singleton owns one MediaPlayer that is reused across urls. playUrl resets it and
 * prepares the new url asynchronously, and onPrepared then starts it. The pair url and paused is
 * what lets playUrl resume the same url after pase. release, reached through stop, through onError
 * or when setup fails, drops the player and clears both. Call setmAnimationDrawable before playUrl
 * so the right row's animation runs.
 */
package com.ralnoro.bluevideo.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The app's one audio player for the live feed's voice messages. The animation handed in runs
 * while its audio plays.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Made on the first newInstance call; synchronized so two threads cannot each create one.
     */
    private static AudioPlayer instance;

    /**
     * Null until the first playUrl and again after any release; a fresh player gets its listeners
     * only when it is created here.
     */
    private MediaPlayer mediaPlayer;
    private AnimationDrawable mAnimationDrawable;
    private String url;
    private boolean paused;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer newInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * The animation of the row whose audio is played next; another row's animation stops.
     */
    public void setmAnimationDrawable(AnimationDrawable animationDrawable) {
        if (mAnimationDrawable != null && mAnimationDrawable != animationDrawable) {
            mAnimationDrawable.stop();
            mAnimationDrawable.selectDrawable(0);
        }
        mAnimationDrawable = animationDrawable;
    }

    /**
     * Plays the url: resumes it when it is the one paused, else starts it from the beginning.
     */
    public void playUrl(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        // Resume only when the same url was paused. A different url, or a player released by stop
        // or an error, falls through to a fresh prepare.
        if (mediaPlayer != null && paused && url.equals(this.url)) {
            paused = false;
            mediaPlayer.start();
            startAnimation();
            return;
        }
        this.url = url;
        paused = false;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            } else {
                // reset returns a used player to its idle state, so setDataSource is accepted
                // again.
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once and playback begins later in onPrepared; the animation
            // starts now, before any sound.
            mediaPlayer.prepareAsync();
            startAnimation();
        } catch (Exception e) {
            // Releasing the half-set player makes the next playUrl build a new one.
            release();
            stopAnimation();
        }
    }

    /**
     * Pauses the audio playing.
     */
    public void pase() {
        // paused becomes true only when audio was actually playing, so only then can the next
        // playUrl resume.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
        stopAnimation();
    }

    /**
     * Stops the audio and lets go of the player.
     */
    public void stop() {
        release();
        stopAnimation();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With paused false, playing the same url again resets and prepares it from the start.
        paused = false;
        stopAnimation();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        stopAnimation();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private void release() {
        if (mediaPlayer != null) {
            try {
                // stop throws in states such as idle or preparing; catching it lets release still
                // run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        paused = false;
        url = null;
    }

    private void startAnimation() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    private void stopAnimation() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            // Going back to frame 0 after stop leaves the icon on its resting frame rather than
            // mid-animation.
            mAnimationDrawable.selectDrawable(0);
        }
    }
}
