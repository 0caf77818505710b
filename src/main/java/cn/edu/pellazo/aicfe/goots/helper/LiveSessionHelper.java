package cn.edu.pellazo.aicfe.goots.helper;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.WindowManager;

/**
 * What a playing lesson holds while its screen is in front: the screen stays on and the app
 * holds the audio focus. pause gives both up, resume takes them again, release gives them up for
 * good.
 */
public class LiveSessionHelper {

    private Activity activity;
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public LiveSessionHelper(Activity activity) {
        this.activity = activity;
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void resume() {
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void pause() {
        if (activity == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    public void release() {
        pause();
        activity = null;
    }
}
