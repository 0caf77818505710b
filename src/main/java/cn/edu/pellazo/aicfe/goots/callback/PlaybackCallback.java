package cn.edu.pellazo.aicfe.goots.callback;

/**
 * What a replay screen does for its player controls: toggle between play and pause, pause, and
 * react to the end of the audio.
 */
public interface PlaybackCallback {
    void togglePlay();

    void pausePlayback();

    void onPlayerCompleted();
}
