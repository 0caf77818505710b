/*
 * Keeps a single session-expired dialog. getDialog builds it lazily on ActivityHelper's current
 * activity through DialogUtils and returns the same instance to later callers until the user
 * confirms. Confirming clears the stored token, logs out, stops the two keep-alive services,
 * clears the student-login flag and, half a second later, relaunches SplashActivity in kicked-out
 * mode.
 */
package cn.edu.pellazo.aicfe.goots.ui.login;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogoutUtil;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;

public class ExpiredLoginDialog {


    /**
     * Static and shared by all callers; it is cleared only in the confirm handler.
     */
    private static Dialog dialog;

    public static Dialog getDialog() {

        // The outer check avoids taking the lock once the dialog exists; the inner check stops two
        // threads that both saw null from building two dialogs.
        if (dialog == null) {
            synchronized (ExpiredLoginDialog.class) {
                if (dialog == null) {
                    dialog = DialogUtils.showOneButtonDialog(
                            ActivityHelper.getCurrentActivity(), "登录过期，请重新登录。",  (View view) -> {
                                switch (view.getId()) {
                                    case R.id.confirm:
                                        // the next expiry builds its dialog on the screen open then
                                        dialog = null;
                                        // the ended token goes first: a 401 to it (the logout's own) builds no dialog now
                                        AppPreferences.getInstance().saveObject("access_token", "");
                                        LogoutUtil.logout();
                                        KeepLiveService.stopKeepLive(ActivityHelper.getCurrentActivity());
                                        HeartBeatService.stopKeepLive(ActivityHelper.getCurrentActivity());
                                        AppPreferences.getInstance().setStudentLogin(false);
                                        // The Handler is created inside the click callback and
                                        // posts to that thread's looper. The current activity for
                                        // the relaunch is looked up when the runnable runs, not
                                        // when the button is tapped.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                SplashActivity.launchWithKickOut(ActivityHelper.getCurrentActivity(), false, true);
                                            }
                                        }, 500);

                                        break;
                                }
                            });

                }

            }

        }
        return dialog;
    }


}
