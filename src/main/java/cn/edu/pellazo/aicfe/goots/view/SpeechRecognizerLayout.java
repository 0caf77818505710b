/*
 * Wraps a lazily created system SpeechRecognizer behind a microphone button: a tap while idle
 * calls start, a tap while listening calls stop and then onCancel. The listening flag is set in
 * start and cleared by stop, onResults and onError; the recognizer is destroyed on detach and made
 * again by the next start. Results reach the SpeechListener as the first recognised phrase, or as
 * onCancel when none came back. setMicMarginBottom and getMicOffset place the microphone against a
 * bottom edge the caller gives in pixels.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * Voice search: a tap on the microphone listens (the system speech recognizer, Chinese) and hands
 * the words heard to startSearch; a second tap, an error or silence ends it with onCancel.
 * The app must hold RECORD_AUDIO.
 */
public class SpeechRecognizerLayout extends FrameLayout {

    public interface SpeechListener {
        void startSearch(String keyword);

        void onCancel();
    }

    private final ImageView micView;
    private final TextView hintView;
    private SpeechListener listener;
    private SpeechRecognizer recognizer;
    /**
     * True from startListening until a result, an error or stop; it decides what the next tap on
     * the microphone does.
     */
    private boolean listening;

    public SpeechRecognizerLayout(Context context) {
        this(context, null);
    }

    public SpeechRecognizerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_speech_recognizer, this, true);
        micView = findViewById(R.id.iv_speech_mic);
        hintView = findViewById(R.id.tv_speech_hint);
        micView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listening) {
                    stop();
                    if (listener != null) {
                        listener.onCancel();
                    }
                } else {
                    start();
                }
            }
        });
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    /** Puts the microphone's bottom edge at bottom (px from this layout's top). */
    public void setMicMarginBottom(int bottom) {
        LayoutParams lp = (LayoutParams) micView.getLayoutParams();
        // The top margin puts the icon's bottom at the given edge: bottom 800 with a 120 px icon
        // gives a margin of 680; before layout the height is 0, so the margin equals bottom.
        lp.topMargin = Math.max(0, bottom - micView.getHeight());
        micView.setLayoutParams(lp);
    }

    /** How far the microphone reaches below bottom (px), 0 when it lies above. */
    public float getMicOffset(int bottom) {
        // A microphone whose bottom is at 900, with bottom 800, reports 100.
        return Math.max(0, micView.getBottom() - bottom);
    }

    private void start() {
        // Without a recognition service only the hint changes; listening stays false, so the next
        // tap tries again.
        if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {
            hintView.setText(R.string.speech_unavailable);
            return;
        }
        // One recognizer is kept and reused across sessions; it is nulled on detach so a later
        // start builds a new one.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
            recognizer.setRecognitionListener(new Recognition());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        // The flag is set before startListening so a quick second tap already cancels.
        listening = true;
        hintView.setText(R.string.speech_listening);
        recognizer.startListening(intent);
    }

    private void stop() {
        listening = false;
        hintView.setText(R.string.speech_hint);
        if (recognizer != null) {
            // cancel ends the session without results; stop does not call onCancel itself, its
            // callers do.
            recognizer.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    private class Recognition implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            listening = false;
            hintView.setText(R.string.speech_hint);
            // The list holds candidate phrases and only the first is used; a missing or empty list
            // is reported as a cancel.
            ArrayList<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (listener != null) {
                if (words != null && !words.isEmpty()) {
                    listener.startSearch(words.get(0));
                } else {
                    listener.onCancel();
                }
            }
        }

        @Override
        public void onError(int error) {
            // Every error code is handled alike: the session ends and the listener gets onCancel.
            stop();
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
