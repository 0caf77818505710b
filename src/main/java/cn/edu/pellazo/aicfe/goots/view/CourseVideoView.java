/*
 * Runs every touch through a GestureDetector before VideoView sees it, so a confirmed single tap
 * can be passed to the listener set by setTapListener.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

/** The course player: a VideoView that tells a tap listener of single taps (to show the controls). */
public class CourseVideoView extends VideoView {

    public interface OnTapListener {
        void onSingleTap(MotionEvent event);
    }

    private OnTapListener tapListener;
    private final GestureDetector gestureDetector;

    public CourseVideoView(Context context) {
        this(context, null);
    }

    public CourseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true on down lets the detector keep the gesture and later confirm a single
            // tap.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Fires only once the double-tap timeout has passed without a second tap; with no
            // listener the tap is still consumed.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onSingleTap(e);
                }
                return true;
            }
        });
    }

    public void setTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because of the short-circuit, VideoView's own handling only runs for events the detector
        // does not consume.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
