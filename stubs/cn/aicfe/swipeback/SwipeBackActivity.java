// Stand-in for the swipe-back library's SwipeBackActivity (cn.aicfe.swipeback), which no registry serves.
// A drag that starts at the left edge and ends past a third of the width finishes the activity, when an
// activity lies below it (SwipeBackManager keeps the stack).
package cn.aicfe.swipeback;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
    private float downX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int width = getWindow().getDecorView().getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float edge = 20 * getResources().getDisplayMetrics().density;
                downX = event.getX() <= edge && SwipeBackManager.getInstance().getPreviousActivity(this) != null
                        ? event.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downX >= 0 && width > 0 && event.getX() - downX > width / 3f) {
                    downX = -1;
                    finish();
                    return true;
                }
                downX = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
