/*
 * The constructor inflates the layout, attaches it to the root at once, binds the widgets and
 * wires the buttons, then shows the calling status; release detaches the view again. inCall is the
 * only state kept: setInCall changes it and refreshes the status text, and the end button reads it
 * to choose between the hang-up and end-guide confirmations. Volume, network and tag updates write
 * straight to their widgets and store nothing.
 */
package cn.edu.pellazo.aicfe.goots.coach;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.listener.CoachAction;

import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;

import java.util.List;

/**
 * 辅导通话界面: the teacher, the call state, both sides' volume and network, the text tags of the drawing, and
 * the buttons that hand the student's actions to CoachAction. It is laid into the root view the screen gives.
 */
public class CallView {
    private final Context context;
    private final ViewGroup root;
    private final View view;
    private final TextView teacherText;
    private final TextView statusText;
    private final ProgressBar myVolume;
    private final ProgressBar teacherVolume;
    private final TextView myNetworkText;
    private final TextView teacherNetworkText;
    private final LinearLayout tagsLayout;
    private final EditText inputEdit;
    private boolean inCall = false;

    public CallView(Context context, View root, final CoachAction action) {
        this.context = context;
        // The root arrives as a View and is cast to ViewGroup here; any other view throws
        // ClassCastException during construction.
        this.root = (ViewGroup) root;
        // Inflated with attachToRoot false so the root's layout params apply, then added by hand
        // on the next line; inflating with true would attach the view but return the root instead
        // of the inflated layout.
        view = LayoutInflater.from(context).inflate(R.layout.view_coach_call, this.root, false);
        this.root.addView(view);
        teacherText = view.findViewById(R.id.tv_coach_teacher);
        statusText = view.findViewById(R.id.tv_coach_status);
        myVolume = view.findViewById(R.id.pb_my_volume);
        teacherVolume = view.findViewById(R.id.pb_teacher_volume);
        myNetworkText = view.findViewById(R.id.tv_my_network);
        teacherNetworkText = view.findViewById(R.id.tv_teacher_network);
        tagsLayout = view.findViewById(R.id.ll_text_tags);
        inputEdit = view.findViewById(R.id.et_coach_input);

        // Send and write follow the same rule: text that is empty after trimming does nothing and
        // leaves the field as it is; otherwise the text goes to chat or to the drawing and the
        // field is cleared.
        view.findViewById(R.id.tv_coach_send).setOnClickListener(v -> {
            String text = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                action.sendChatMessage(text);
                inputEdit.setText("");
            }
        });
        view.findViewById(R.id.tv_coach_write).setOnClickListener(v -> {
            String text = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                action.onDrawingInput(text);
                inputEdit.setText("");
            }
        });
        view.findViewById(R.id.tv_coach_page).setOnClickListener(v -> action.onDrawingAction());
        view.findViewById(R.id.tv_coach_tags).setOnClickListener(v -> action.showTextTags());
        view.findViewById(R.id.tv_coach_photo).setOnClickListener(v -> action.takePhoto());
        // Before the teacher answers, this asks whether to hang up the call; once in the call, it
        // asks whether to end the guidance.
        view.findViewById(R.id.tv_coach_end).setOnClickListener(v -> {
            if (isCalling()) {
                action.showHangupConfirm();
            } else {
                action.showEndGuideConfirm();
            }
        });
        refresh();
    }

    public void setTeacherInfo(GuideTeacherInfo info) {
        // Shows 老师 when info is null or its real name is empty.
        teacherText.setText(info == null || TextUtils.isEmpty(info.getReal_name()) ? "老师" : info.getReal_name());
    }

    /**
     * True while the teacher has not answered yet.
     */
    public boolean isCalling() {
        return !inCall;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
        refresh();
    }

    public void refresh() {
        statusText.setText(inCall ? R.string.coach_in_call : R.string.coach_calling);
    }

    /**
     * Volumes run from 0 to 100.
     */
    public void updateVolume(int volume, boolean teacher) {
        (teacher ? teacherVolume : myVolume).setProgress(Math.max(0, Math.min(100, volume)));
    }

    /**
     * The worse of the two directions decides: 0 to 2 good, 3 and 4 poor, above that bad.
     */
    public void updateNetworkQuality(NERtcNetworkQualityInfo info, boolean teacher) {
        // For example, up 1 and down 4 give 4, which reads poor; an up value of 5 gives bad
        // whatever the down value is. info must not be null.
        int status = Math.max(info.upStatus, info.downStatus);
        int text = status <= 2 ? R.string.coach_network_good : status <= 4 ? R.string.coach_network_poor : R.string.coach_network_bad;
        (teacher ? teacherNetworkText : myNetworkText).setText(text);
    }

    public void clearTextTags() {
        tagsLayout.removeAllViews();
    }

    public void setTextTags(List<TextTagInfo> tags) {
        // Appends without clearing, so a caller reloading the full list must call clearTextTags
        // first or the tags appear twice; a null list throws.
        for (TextTagInfo tag : tags) {
            TextView tagText = new TextView(context);
            tagText.setText(tag.getText());
            tagsLayout.addView(tagText);
        }
    }

    public void release() {
        // Only detaches the view; this object still holds the widgets and the listeners that
        // reference the action.
        root.removeView(view);
    }
}
