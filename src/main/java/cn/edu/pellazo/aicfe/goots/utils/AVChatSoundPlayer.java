/*
 * A single shared player whose methods take its own lock holds at most one MediaPlayer. Each play
 * first stops and releases the previous player, and any setup failure releases the new one again.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;

/** Plays the phone's ringtone in a loop while a call rings, and stops it. */
public class AVChatSoundPlayer {

    private static final AVChatSoundPlayer instance = new AVChatSoundPlayer();
    private MediaPlayer player;

    /**
     * Returns the same instance as getInstance.
     */
    public static AVChatSoundPlayer instance() {
        return instance;
    }

    public static AVChatSoundPlayer getInstance() {
        return instance;
    }

    public synchronized void playRingtone() {
        stop();
        Context context = Utils.getApp();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // When the device has no default ringtone, nothing plays.
        if (uri == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            player.setDataSource(context, uri);
            player.setLooping(true);
            // Prepared synchronously on the calling thread before playback starts.
            player.prepare();
            player.start();
        } catch (Exception e) {
            stop();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            // Released whether or not stop succeeded, and set to null so that a repeated stop does
            // nothing.
            player.release();
            player = null;
        }
    }
}
