/*
 * Routes the playback hooks of MediaPlayerManager to three listeners of its own: a finished
 * asynchronous prepare goes to the toggle listener, pause() to the pause listener, and both the
 * natural end and any error to the complete listener. getInstance returns an AudioPlayer object of
 * its own, separate from MediaPlayerManager.getInstance(), so player state and listeners set
 * through one are not seen by the other.
 */
package cn.edu.pellazo.aicfe.goots.utils;

/**
 * The shared replay audio player with the listeners of the holiday replay: a fresh start
 * (OnPlayToggleListener), a pause (OnPlayPauseListener) and the end (OnPlayCompleteListener).
 * The playing is MediaPlayerManager's.
 */
public class AudioPlayer extends MediaPlayerManager {

    public interface OnPlayToggleListener {
        void onPlaybackStarted();
    }

    public interface OnPlayPauseListener {
        void onPlaybackPaused();
    }

    public interface OnPlayCompleteListener {
        void onPlaybackStopped();
    }

    private static final AudioPlayer instance = new AudioPlayer();

    private OnPlayToggleListener toggleListener;
    private OnPlayPauseListener pauseListener;
    private OnPlayCompleteListener completeListener;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void setOnPlayToggleListener(OnPlayToggleListener listener) {
        toggleListener = listener;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener listener) {
        pauseListener = listener;
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
        completeListener = listener;
    }

    /**
     * Runs only when play() finishes preparing; resume() of a paused player restarts it without
     * this hook, so the toggle listener hears fresh starts only. No super call, so listeners set
     * with setPreparedListener on this object are never told.
     */
    @Override
    protected void onStarted() {
        if (toggleListener != null) {
            toggleListener.onPlaybackStarted();
        }
    }

    @Override
    protected void onPaused() {
        if (pauseListener != null) {
            pauseListener.onPlaybackPaused();
        }
    }

    @Override
    protected void onStopped() {
        if (completeListener != null) {
            completeListener.onPlaybackStopped();
        }
    }

    /**
     * The base has already released the player when this runs, so the complete listener cannot
     * tell an error from a finished track.
     */
    @Override
    protected void onError() {
        if (completeListener != null) {
            completeListener.onPlaybackStopped();
        }
    }
}
