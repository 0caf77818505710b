/*
 * Keeps two lists: allChats holds the last chat list loaded for the lesson, and shownChats holds
 * the part of it the adapter displays. Every load result, load failure and filter change goes
 * through refresh, which rebuilds shownChats from allChats and shows or hides the empty text.
 * Sending posts the message and reloads the whole list only when the response is successful.
 * Tapping a row passes that chat to the reply listener set by the host. The lesson comes from the
 * fragment arguments, and without it nothing is loaded or sent.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 回放页的课程讨论：列出课程的讨论消息，点一条消息回复它；勾选筛选时只看自己发的，发送后重新加载
 */
public class CourseDiscussFragment extends BaseFragment {

    /**
     * Null when the arguments do not carry it; loadData and sendMessage then return at once.
     */
    private LessonInfo lessonInfo;
    private final List<LiveChatInfo> allChats = new ArrayList<>();
    /**
     * Rebuilt on every refresh; the adapter indexes into this list, not into allChats.
     */
    private final List<LiveChatInfo> shownChats = new ArrayList<>();
    private boolean filterEnabled;
    private DiscussAdapter adapter;
    private TextView emptyText;
    /**
     * May be null, and row taps then do nothing.
     */
    private OnReplyListener replyListener;

    public static CourseDiscussFragment newInstance(LessonInfo lessonInfo) {
        Bundle args = new Bundle();
        args.putSerializable("lesson_info", lessonInfo);
        CourseDiscussFragment fragment = new CourseDiscussFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_discuss;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            lessonInfo = (LessonInfo) getArguments().getSerializable("lesson_info");
        }
    }

    @Override
    public void initView() {
        emptyText = rootView.findViewById(R.id.tv_empty);
        RecyclerView list = rootView.findViewById(R.id.rv_discuss);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DiscussAdapter();
        list.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        if (lessonInfo == null) {
            return;
        }
        // The login parameters form the base of the request, and the lesson fields are added to
        // that map.
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", String.valueOf(lessonInfo.getId()));
        params.put("chat_id", "0");
        params.put("show_all", "1");
        ApiClient.create(LessonConferenceApi.class).getLessonChatList(params).enqueue(new Callback<LiveChatBean>() {
            @Override
            public void onResponse(Call<LiveChatBean> call, Response<LiveChatBean> response) {
                // Cleared before the response is checked, so an unsuccessful HTTP response empties
                // the list while onFailure keeps the previous messages.
                allChats.clear();
                if (response.isSuccessful() && response.body() != null && response.body().getChat_list() != null) {
                    allChats.addAll(response.body().getChat_list());
                }
                refresh();
            }

            @Override
            public void onFailure(Call<LiveChatBean> call, Throwable t) {
                // Runs even on failure, so the empty text matches the list that was kept.
                refresh();
            }
        });
    }

    public void setOnReplyListener(OnReplyListener listener) {
        this.replyListener = listener;
    }

    /** Shows only the student's own messages while checked. */
    public void setFilterEnabled(boolean enabled) {
        this.filterEnabled = enabled;
        // Applied at once to the data already loaded, with no new request.
        refresh();
    }

    /** Posts a message, as a reply when replyToId is not 0, then reloads the list. */
    public void sendMessage(String content, int replyToId) {
        // Null or empty content is ignored without a message.
        if (lessonInfo == null || TextUtils.isEmpty(content)) {
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", String.valueOf(lessonInfo.getId()));
        params.put("content", content);
        // A new message sends reply_id "0", and a reply to chat 42 sends "42".
        params.put("reply_id", String.valueOf(replyToId));
        ApiClient.create(LessonConferenceApi.class).sendNewChat(params).enqueue(new Callback<LiveChatResult>() {
            @Override
            public void onResponse(Call<LiveChatResult> call, Response<LiveChatResult> response) {
                if (response.isSuccessful()) {
                    // The sent message is not inserted locally; the whole list is fetched again.
                    loadData();
                } else {
                    ToastHelper.showToastRes(R.string.connect_error);
                }
            }

            @Override
            public void onFailure(Call<LiveChatResult> call, Throwable t) {
                ToastHelper.showToastRes(R.string.connect_error);
            }
        });
    }

    private void refresh() {
        // A result that arrives before initView created the adapter is kept in allChats and shown
        // by the next refresh.
        if (adapter == null) {
            return;
        }
        shownChats.clear();
        // Own messages are matched by display name against the stored real name, so messages from
        // anyone with the same name also pass the filter.
        String myName = AppPreferences.getInstance().getRealName();
        for (LiveChatInfo chat : allChats) {
            if (!filterEnabled || TextUtils.equals(chat.getName(), myName)) {
                shownChats.add(chat);
            }
        }
        adapter.notifyDataSetChanged();
        // For example, with the filter on and no message of one's own, the list is empty and the
        // empty text shows.
        emptyText.setVisibility(shownChats.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class DiscussAdapter extends RecyclerView.Adapter<DiscussAdapter.ChatViewHolder> {

        @NonNull
        @Override
        public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_discuss, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
            LiveChatInfo chat = shownChats.get(position);
            holder.nameText.setText(chat.getName());
            holder.contentText.setText(chat.getContent());
            holder.timeText.setText(chat.getCreate_time());
            // The lambda captures the chat bound here, and each rebind replaces it, so a tap
            // always reports the row's current chat.
            holder.itemView.setOnClickListener(v -> {
                if (replyListener != null) {
                    replyListener.onReply(chat);
                }
            });
        }

        @Override
        public int getItemCount() {
            return shownChats.size();
        }

        class ChatViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView contentText;
            TextView timeText;

            /**
             * The views are looked up once per holder and reused on every bind.
             */
            ChatViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_name);
                contentText = itemView.findViewById(R.id.tv_content);
                timeText = itemView.findViewById(R.id.tv_time);
            }
        }
    }

    /**
     * Implemented by the host page, which gets the tapped chat to reply to.
     */
    public interface OnReplyListener {
        void onReply(LiveChatInfo chat);
    }
}
