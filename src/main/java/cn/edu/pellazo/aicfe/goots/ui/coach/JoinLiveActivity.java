/*
 * Opens a lesson from the lesson_id extra of its intent: missing extras, an empty id, or an id
 * stored in the kick-off list in AppPreferences each end the screen with a toast. Otherwise it
 * shows a loading dialog and hands the id to AppJumpActivity.fetchLessonAndJump, whose failure
 * callback and onDestroy share the loadingDialog field.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.AppJumpActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import java.util.ArrayList;

public class JoinLiveActivity extends BaseActivity {
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getExtras()==null){
            ToastUtils.show("课程信息有误");
            finish();
        }else {
            String lessonId = getIntent().getExtras().getString("lesson_id");
            if(TextUtils.isEmpty(lessonId)){
                ToastUtils.show("课程信息有误");
                finish();
                return;
            }
            // A listed id ends here with the join_live_kickoff message, before any layout is set
            // or request sent.
            ArrayList<String> offLive = AppPreferences.getInstance().getKickoffLive();
            if(offLive.contains(lessonId)){
                ToastUtils.show(R.string.join_live_kickoff);
                finish();
                return;
            }
            setContentView(R.layout.activity_join_live);
            loadingDialog = new LoadingDialog(this);
            // Outside touches don't close the dialog, so it stays up until code dismisses it in
            // finishWithLoadError or onDestroy.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            loadingDialog.setMessage("正在进入课程...");

            // Loads the lesson and opens its page by its state, as a lesson link does; where it
            // can't be opened, the dialog is dismissed and the activity finishes.
            AppJumpActivity.fetchLessonAndJump(this, lessonId, () -> finishWithLoadError(lessonId));
        }
    }

    // 无法加载课程信息，提示后直接退出
    private void finishWithLoadError(String lessonId) {
        AppPreferences.getInstance().getLoginParams();
        // The answer may come after the activity was left (onDestroy dropped the dialog).
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ToastUtils.show("未获取到课程信息");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
