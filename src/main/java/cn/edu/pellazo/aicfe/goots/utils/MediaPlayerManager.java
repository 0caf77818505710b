/*
 * Holds one MediaPlayer at a time: play releases the current player, builds a new one and prepares
 * it asynchronously, and the prepared callback starts playback. Player events reach listeners only
 * through the protected hooks onStarted, onPaused, onStopped and onError, which a subclass can
 * override to send them elsewhere. The prepared and paused flags gate the query and control
 * methods, so a player that is not ready is not touched.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * One shared MediaPlayer for replay audio (a local file or a URL). play prepares asynchronously
 * and starts when ready (PreparedListener); the end of the audio tells CompletionListener and an
 * error ErrorListener. A paused player resumes where it stopped when asked for the same path.
 */
public class MediaPlayerManager {

    public interface PreparedListener {
        void onPlaybackStarted();
    }

    public interface CompletionListener {
        void onPlaybackStopped();
    }

    public interface ErrorListener {
        void onPlaybackError();
    }

    private static final MediaPlayerManager instance = new MediaPlayerManager();

    private MediaPlayer player;
    private String path;
    /**
     * Set only in onPrepared; until then isPlaying is false, getDuration and getCurrentPosition
     * return 0 and seekTo does nothing.
     */
    private boolean prepared;
    /**
     * True from pause() until resume, completion or release; resume uses it to decide between
     * continuing and starting over.
     */
    private boolean paused;
    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;

    public static MediaPlayerManager getInstance() {
        return instance;
    }

    public void setPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public synchronized void play(String path, boolean looping) {
        // Releasing first means at most one player exists and the old player's callbacks stop, so
        // each play starts from zero with cleared flags.
        release();
        this.path = path;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setLooping(looping);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
                onStarted();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                paused = false;
                onStopped();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The failed player is released before listeners hear of it.
                // MediaPlayerManager.this is needed because this anonymous class has its own
                // onError method, which would hide the outer hook.
                release();
                MediaPlayerManager.this.onError();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener as well.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            release();
            onError();
        }
    }

    protected void onStarted() {
        if (preparedListener != null) {
            preparedListener.onPlaybackStarted();
        }
    }

    protected void onPaused() {
    }

    protected void onStopped() {
        if (completionListener != null) {
            completionListener.onPlaybackStopped();
        }
    }

    protected void onError() {
        if (errorListener != null) {
            errorListener.onPlaybackError();
        }
    }

    public synchronized boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public synchronized boolean isPaused() {
        return player != null && paused;
    }

    public synchronized void pause() {
        // A pause during prepare does nothing because isPlaying is still false, so the player
        // still starts once it is ready.
        if (isPlaying()) {
            player.pause();
            paused = true;
            onPaused();
        }
    }

    /** Goes on from the pause when path is the paused one, else plays path from the start. */
    public synchronized void resume(String path) {
        // Example: after pausing "a.mp3", resume("a.mp3") continues from the paused position,
        // while resume("b.mp3"), or resume after the track has ended, plays from the start without
        // looping.
        if (player != null && paused && path != null && path.equals(this.path)) {
            paused = false;
            player.start();
        } else {
            play(path, false);
        }
    }

    public synchronized void seekTo(int millis) {
        // Seeks asked for before prepare finishes are dropped, not queued.
        if (player != null && prepared) {
            player.seekTo(millis);
        }
    }

    public synchronized int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public synchronized int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    /**
     * Can be called more than once; with no player it only clears the flags. path keeps its old
     * value.
     */
    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        paused = false;
    }
}
