/*
 * Forwards a click to onDebouncedClick only if more than three seconds have passed since the last
 * forwarded click; because lastClickTime starts at 0, the first click always passes.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

  private long lastClickTime;

  public abstract void onDebouncedClick(View v);

  @Override
  public void onClick(View v) {
    long currentTime = System.currentTimeMillis();
    if ((currentTime - lastClickTime) > 3 * 1000) {
      lastClickTime = currentTime;
      onDebouncedClick(v);
    }
  }
}
