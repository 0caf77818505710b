/*
 * Shows a tutoring replay: a read-only palette redrawn from replay actions, the shared seek and
 * play controls, a cache button and the session's messages as plain text. The constructor inflates
 * the layout into the given container and connects the play button to PlayerControl.resume and the
 * cache button to PlayerControl.start. The caller feeds actions through drawActions, or through
 * clearBoard and switchPage, and must forward onResume and release to the palette.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.MessageInfo;
import cn.edu.pellazo.aicfe.goots.bean.PaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.ReplayAction;
import cn.edu.pellazo.aicfe.goots.listener.PlayerControl;
import cn.edu.pellazo.aicfe.goots.view.MyPalette;

/**
 * 辅导回放：画板按回放动作重画（new_paint、revert_paint、change_page、clean_page），
 * 播放按钮交给 PlayerControl.resume（播放/暂停），缓存按钮交给 PlayerControl.start，下方列出辅导时的留言
 */
public class ReplayView extends BaseReplayView {

    private final MyPalette palette;
    private final TextView titleText;
    private final TextView cacheButton;
    private final TextView emptyText;
    private final TextView messagesText;
    private final View controls;

    public ReplayView(Activity activity, View container, String drawingId, final PlayerControl control) {
        super(activity);
        // With attachToRoot true, inflate returns the container itself, so all lookups below
        // search the whole container.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.view_coach_replay, (ViewGroup) container, true);
        bindControls(rootView);
        palette = rootView.findViewById(R.id.palette);
        // The palette only displays strokes; the user cannot draw on it.
        palette.setCanDraw(false);
        titleText = rootView.findViewById(R.id.tv_title);
        cacheButton = rootView.findViewById(R.id.tv_cache);
        emptyText = rootView.findViewById(R.id.tv_empty);
        messagesText = rootView.findViewById(R.id.tv_messages);
        controls = rootView.findViewById(R.id.ll_controls);
        // The same call handles both play and pause; the control decides which one applies.
        playButton.setOnClickListener(v -> control.resume());
        cacheButton.setOnClickListener(v -> control.start());
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The controls and the empty text are shown as alternatives: this method and showEmptyReplay
     * each show one and hide the other.
     */
    public void showReplayControls() {
        controls.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    public void showEmptyReplay() {
        controls.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    /** 已缓存（或正在缓存）时不能再点 */
    public void setCacheEnabled(boolean enabled) {
        cacheButton.setEnabled(enabled);
    }

    public void setMessages(List<MessageInfo> messages) {
        StringBuilder text = new StringBuilder();
        // A null list counts as empty, and messages with empty content are skipped. The final trim
        // drops the trailing newline, so contents "a", "" and "b" become "a\nb".
        for (MessageInfo message : messages == null ? Collections.<MessageInfo>emptyList() : messages) {
            if (!TextUtils.isEmpty(message.getContent())) {
                text.append(message.getContent()).append('\n');
            }
        }
        messagesText.setText(text.toString().trim());
    }

    public void clearBoard() {
        palette.clearAll();
    }

    public void switchPage(int pageId) {
        palette.setCurPage(pageId);
    }

    /** 依次应用回放动作；拖动进度时（seeking）只补画，不逐个翻页 */
    public void drawActions(List<ReplayAction> actions, boolean seeking) {
        // Actions are applied in list order, because a revert or clean only makes sense after the
        // strokes before it. Null entries and unknown action names are skipped.
        for (ReplayAction action : actions) {
            if (action == null) {
                continue;
            }
            int pageId = action.getPage_id();
            if (TextUtils.equals("new_paint", action.getAction())) {
                List<PaintInfo> paints = new ArrayList<>();
                // Each new_paint carries a single stroke, so it is wrapped in a one-element list
                // for addPaintsToPage.
                paints.add(new PaintInfo(action.getPaint(), action.getPaint_id()));
                palette.addPaintsToPage(pageId, paints);
            } else if (TextUtils.equals("revert_paint", action.getAction())) {
                // A revert is found by the stroke's id as a string, not by the action's page.
                palette.revertPaint(String.valueOf(action.getPaint_id()));
            } else if (TextUtils.equals("clean_page", action.getAction())) {
                palette.clearPage(pageId);
            } else if (TextUtils.equals("change_page", action.getAction()) && !seeking) {
                palette.setCurPage(pageId);
            }
        }
    }

    public void onResume() {
        // The palette is redrawn when the screen returns to the foreground.
        palette.refresh();
    }

    public void release() {
        palette.release();
    }
}
