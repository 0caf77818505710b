/*
 * Shows one answer to an FAQ question as a step-by-step list of sections, plus a discussion thread
 * of comments and replies, and lets the viewer favorite, support, accept, edit or delete the
 * answer. The question and answer arrive as serialized arguments. initData turns the answer into
 * ordered section items, and initViews reveals the first two sections, binds the action icons and
 * requests the first page of comments. Retrofit callbacks change the shared answer object or the
 * replies list, then redraw icons or notify the matching adapter. A map of timestamps per action
 * key throttles load-more, delete prompts and reply fetches, and the host activity is cast to
 * FaqQuestionDetail3Activity on several paths.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqQuestionDetailAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroReplyAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.AnswerQuestionActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionDetail3Activity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqTextItem;
import cn.edu.pellazo.aicfe.goots.ui.fqa.QuestionAnswerAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AnswerAcceptBean;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：答疑详情，答案
 */


public class FaqQuestionDetailAnswerFragment extends BaseFragment {

    /**
     * Every section item built from the answer, in display order; index 0 is the basic-information
     * item, and the rest are revealed one by one from this list.
     */
    private List<FaqQuestionDetailAnswer> detailItems;
    /**
     * The answer being shown. Network callbacks change its accepted, supported and collection
     * flags in place, and the refresh methods redraw the icons from those flags.
     */
    private AcceptedAnswer answer;

    private QuestionAnswerAdapter detailAdapter;

    /**
     * The question this answer belongs to; its deleted flag disables the action icons, and its
     * asker id and status decide whether the accept button appears.
     */
    private AnswerItemModel questionModel;
    /**
     * The prefix of detailItems that is handed to the section adapter. It only grows by appending,
     * so detailItems.get(visibleDetailItems.size()) is the next section to reveal.
     */
    private List<FaqQuestionDetailAnswer> visibleDetailItems;

    /**
     * Short names of the sections after the basic-information item, in detailItems order starting
     * at index 1, so entry k matches detailItems index k + 1.
     */
    private List<String> detailShortNames;

    private RecyclerView answerRecyclerView;

    private ImageView acceptIcon;

    private RecyclerView discussRecyclerView;
    /**
     * Top-level comments loaded so far, shared by reference with replyAdapter; every change to it
     * is followed by a notify call on that adapter.
     */
    private List<MicroReplyBean> replies;

    private TextView discussTitleText;
    private TextView addCommentText;
    /**
     * Comment-and-reply total shown in the add-comment label. It is seeded from the answer and
     * then adjusted locally on each add or delete rather than refetched.
     */
    private int commentCount;
    private Dialog acceptDialog;
    private Dialog ratingDialog;
    private MicroReplyAdapter replyAdapter;

    private ImageView collectionIcon;
    private ImageView supportIcon;
    private TextView supportText;
    private ImageView acceptButtonIcon;

    private Dialog deleteAnswerDialog;

    /**
     * Throttle key shared by comment and reply deletion, so a second long press within one second
     * opens no dialog.
     */
    public static String DELETE_ACTION_KEY = "discuss_delete";
    /**
     * Prefixed to a comment id to throttle reply fetches per comment; comment 42 gives the key
     * "discuss_comment_42".
     */
    public static String COMMENT_THROTTLE_PREFIX = "discuss_comment_";
    /**
     * Throttle key shared by the list scroll listener and the outer scroll view, so both
     * bottom-reached signals together start at most one load-more per second.
     */
    public static String LOAD_MORE_THROTTLE_KEY = "discuss_comment_load_more";
    /**
     * Last time in milliseconds at which each action key was allowed through isThrottled.
     */
    private Map<String, Long> throttleTimes;

    /**
     * Total comment count reported by the server, or -1 before the first page returns. While it is
     * -1, a load-more sees 0 >= -1 and sends nothing.
     */
    private int replyTotal = -1;

    /**
     * The lists are allocated here, so initData and initViews can add to them without null checks.
     */
    public FaqQuestionDetailAnswerFragment() {
        detailItems = new ArrayList<>();
        visibleDetailItems = new ArrayList<>();
        detailShortNames = new ArrayList<>();

        replies = new ArrayList<>();
        throttleTimes = new HashMap<>();

    }

    /**
     * Packs the question and answer as Serializable arguments under "question" and "answer", which
     * are the keys initData reads back.
     */
    public static FaqQuestionDetailAnswerFragment newInstance(AnswerItemModel question, AcceptedAnswer answer) {
        FaqQuestionDetailAnswerFragment fragment = new FaqQuestionDetailAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putSerializable("answer", answer);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.slp_faq_question_detail_answer_fragment_item;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Each argument is read only when present. Without "answer", no section items are built
        // and detailItems stays empty.
        if (getArguments() != null) {
            if (getArguments().getSerializable("question") != null) {
                questionModel = (AnswerItemModel) getArguments().getSerializable("question");
            }
            if (getArguments().getSerializable("answer") != null) {
                answer = (AcceptedAnswer) getArguments().getSerializable("answer");

                //构造基本信息
                detailItems.add(new FaqQuestionDetailAnswer("TYPE_BASIC_INFORMATION", answer));

                // At most one recommend-resource item is added, when either list is non-empty; the
                // recommended list is checked first, and both branches build the same item type.
                if (answer.getRecomendResources() != null || answer.getExpandResources() != null) {
                    if (answer.getRecomendResources() != null && answer.getRecomendResources().size() > 0) {
                        detailItems.add(new FaqQuestionDetailAnswer("TYPE_RECOMMEND_RESOURCE", answer));
                    } else if (answer.getExpandResources() != null && answer.getExpandResources().size() > 0) {
                        detailItems.add(new FaqQuestionDetailAnswer("TYPE_RECOMMEND_RESOURCE", answer));
                    }
                }
                // The knowledge-concept section depends on the answer idea text, which also counts
                // toward the solution section below.
                if (!TextUtils.isEmpty(answer.getAnswer_idea())) {
                    detailItems.add(new FaqQuestionDetailAnswer("TYPE_KNOWLEDGE_CONCEPT", answer));
                }
                if (!TextUtils.isEmpty(answer.getHeuristic_suggestion())) {
                    detailItems.add(new FaqQuestionDetailAnswer("TYPE_INSPIRATIONAL_TIPS", answer));
                }
                // The solution section appears when any one of commend content, answer idea or
                // content is non-empty.
                if (!TextUtils.isEmpty(answer.getCommendContent()) || !TextUtils.isEmpty(answer.getAnswer_idea()) || !TextUtils.isEmpty(answer.getContent())) {
                    detailItems.add(new FaqQuestionDetailAnswer("TYPE_SOLUTION_IDEA", answer));
                }

                // Each section after the basic one receives the type of the section that follows
                // it, and the last keeps none. For example, items [BASIC, RECOMMEND, SOLUTION]
                // give index 1 the next type SOLUTION and give index 2 nothing, and
                // detailShortNames becomes the short names of RECOMMEND and SOLUTION.
                if (detailItems.size() > 1) {
                    for (int i = 1; i < detailItems.size(); i++) {
                        if (i + 1 < detailItems.size()) {
                            // An empty type on the following item leaves the current item's next
                            // type unset.
                            if (!TextUtils.isEmpty(detailItems.get(i + 1).getType())) {
                                detailItems.get(i).setNextType(detailItems.get(i + 1).getType());
                            }
                        }
                        detailShortNames.add(detailItems.get(i).getShortName());
                    }
                }
            }
        }
    }

    /**
     * Binds the views, draws the icon states from the answer's flags, wires the section and reply
     * adapters and both scroll listeners, and ends by loading the first page of comments.
     */
    @Override
    public void initViews() {
        RelativeLayout questionInfoLayout = rootView.findViewById(R.id.rl_question_info);
        answerRecyclerView = rootView.findViewById(R.id.rv_answer_item);
        acceptIcon = rootView.findViewById(R.id.iv_answer_accept);

        //讨论区
        discussRecyclerView = rootView.findViewById(R.id.rv_discuss);
        discussTitleText = rootView.findViewById(R.id.tv_discuss);
        addCommentText = rootView.findViewById(R.id.tv_add_comment);
        collectionIcon = rootView.findViewById(R.id.tv_collection_xin);
        supportIcon = rootView.findViewById(R.id.tv_support_img);
        supportText = rootView.findViewById(R.id.tv_support);
        acceptButtonIcon = rootView.findViewById(R.id.iv_accept);


        // The accepted badge follows the flag as it stood when the view was built.
        if (answer.getIs_accepted() == 1) {
            acceptIcon.setVisibility(View.VISIBLE);
        } else {
            acceptIcon.setVisibility(View.GONE);
        }

        refreshFavoriteState();
        // On a deleted question the favorite, support and accept icons keep their look but stop
        // responding to clicks.
        collectionIcon.setEnabled(!questionModel.isDel());
        collectionIcon.setOnClickListener(this::onFavoriteClicked);

        // The label starts from the server's comment-and-reply count, before any comment page has
        // loaded.
        commentCount = answer.getComment_and_reply_count();
        addCommentText.setText("评论(" + commentCount + ")");

        supportText.setText(String.valueOf(answer.getSupport_count()));
        refreshSupportState();
        supportIcon.setEnabled(!questionModel.isDel());
        supportIcon.setOnClickListener(this::onSupportClicked);

        // The accept button is visible only to the user who asked the question, and only while the
        // question status is not "resolved". refreshAcceptState then hides it again if this answer
        // is already accepted.
        acceptButtonIcon.setVisibility((TextUtils.equals(AppPreferences.getInstance().getUserId(), questionModel.getAsk_user_id()) && !"resolved".equals(questionModel.getQuestionStatus())) ? View.VISIBLE : View.GONE);
        refreshAcceptState();
        acceptButtonIcon.setEnabled(!questionModel.isDel());
        acceptButtonIcon.setOnClickListener(this::onAcceptClicked);

        ((FaqQuestionDetail3Activity) activity).showFloatingMenu();

        // Starts with the basic item plus the first following section when both exist, or just the
        // basic item. Later sections come one at a time through onNextClick.
        if (detailItems.size() > 1) {
            visibleDetailItems.add(detailItems.get(0));
            visibleDetailItems.add(detailItems.get(1));
            ((FaqQuestionDetail3Activity) activity).scrollMenuToEnd();
        } else if (detailItems.size() == 1) {
            visibleDetailItems.add(detailItems.get(0));
        }
        detailAdapter = new QuestionAnswerAdapter(context, questionModel, visibleDetailItems);
        detailAdapter.setListener(new QuestionAnswerAdapter.AnswerActionListener() {
            @Override
            public void onAccept(AcceptedAnswer acceptedAnswer) {
                // The accept path depends on how many accepted answers the activity reports:
                // exactly one leads to the confirm dialog and then the rating dialog, two or more
                // open the rating dialog directly, and an empty or null list does nothing. Any
                // exception, including from the activity cast, is only printed.
                try {
                    List<AcceptedAnswer> acceptedAnswers = ((FaqQuestionDetail3Activity) activity).getAcceptedAnswers();
                    if (acceptedAnswers != null && acceptedAnswers.size() > 0) {
                        if (acceptedAnswers.size() < 2) {
                            showAcceptDialog(answer);
                        } else {
                            showRatingDialog(answer);
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onEdit(AcceptedAnswer acceptedAnswer) {
                // An answer whose accepted flag is 1 cannot be edited; otherwise the answer editor
                // opens with the question id and answer id.
                if (answer.getIs_accepted() == 1) {
                    Toast.makeText(context, "已采纳的答案不允许修改", Toast.LENGTH_SHORT).show();
                } else {
                    AnswerQuestionActivity.startForAnswer(activity, questionModel.getQuestion_id(), answer.getAnswer_id());
                }
            }

            @Override
            public void onDelete(AcceptedAnswer acceptedAnswer) {
                // Deletion is refused for an accepted answer, using the same rule as editing.
                if (answer.getIs_accepted() == 1) {
                    Toast.makeText(context, "已采纳的答案不允许删除", Toast.LENGTH_SHORT).show();
                } else {
                    // The confirm dialog is built once and cached, and later delete requests call
                    // show on the same instance.
                    if (deleteAnswerDialog == null) {
                        deleteAnswerDialog = DialogUtils.showTwoButtonDialog(context, "是否要删除本条回答？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the confirm button sends the delete request; clicks on
                                // other ids do nothing here.
                                switch (v.getId()) {
                                    case R.id.confirm:
                                        ApiClient.getFaqService(FaqApi.class).deleteAnswer(answer.getAnswer_id()).enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                // After a successful delete, the activity reloads
                                                // its content; this fragment does not change its own
                                                // lists.
                                                if (response.isSuccessful()) {
                                                    ToastHelper.showToastText("答案删除成功");
                                                    ((FaqQuestionDetail3Activity) activity).reload();
                                                } else {
                                                    ToastHelper.showToastText("答案删除失败");
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                ToastHelper.showToastText("答案删除失败");
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                    } else {
                        deleteAnswerDialog.show();
                    }
                }
            }

            @Override
            public void onNextClick() {
                // Reveals the next hidden section. For example, with 4 detail items and 2 visible,
                // detailItems.get(2) is appended. The menu scrolls to its end unless the new item
                // is the basic-information item, and the whole adapter is refreshed.
                if (visibleDetailItems.size() < detailItems.size()) {
                    visibleDetailItems.add(detailItems.get(visibleDetailItems.size()));
                    if (!visibleDetailItems.get(visibleDetailItems.size() - 1).getType().equals("TYPE_BASIC_INFORMATION")) {
                        ((FaqQuestionDetail3Activity) activity).scrollMenuToEnd();
                    }
                    detailAdapter.notifyDataSetChanged();
                }
            }
        });
        answerRecyclerView.setAdapter(detailAdapter);
        answerRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // The outer scroll view also reports reaching its bottom, which leads to a load-more
        // through onScrollBottom.
        NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onScrollBottom(scrollView, v, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        discussRecyclerView.setLayoutManager(linearLayoutManager);
        discussRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Requests the next page once the last visible row is within two rows of the end.
                // With 5 comments loaded, last positions 3 and 4 qualify, provided the shared
                // load-more key is not throttled.
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();//标记最后一项的position

                if (lastPosition >= recyclerView.getAdapter().getItemCount() - 2
                        && !isThrottled(LOAD_MORE_THROTTLE_KEY, 1000)) {
                    loadDiscuss(-1, true);
                }
            }
        });
        // Expanding a comment fetches all of its replies, tapping a comment or reply opens the
        // comments screen for the "faq-answer" module, and a long press asks to delete.
        replyAdapter = new MicroReplyAdapter(getActivity(), replies, new MicroReplyAdapter.MicroReplyListener() {
            @Override
            public void onReplyExpanded(int position, int commentId) {
                loadReplies(position, commentId);
            }

            @Override
            public void onReplyClicked(MicroReplyBean replyBean) {
                ActivityNavigator.openPostComments(activity, "faq-answer", replyBean);
            }

            @Override
            public void onReplyLongClicked(MicroReplyBean commentBean, MicroReplyBean replyBean) {
                confirmDeleteReply(commentBean, replyBean);
            }

            @Override
            public void onItemClicked(MicroReplyBean replyBean) {
                ActivityNavigator.openPostComments(activity, "faq-answer", replyBean);
            }

            @Override
            public void onItemLongClicked(MicroReplyBean microReplyBean) {
                confirmDeleteComment(microReplyBean);
            }
        });
        discussRecyclerView.setAdapter(replyAdapter);
        discussTitleText.setOnClickListener(this::onDiscussClicked);

        // First page of comments, replacing whatever the list holds.
        loadDiscuss(-1, false);
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller reach this fragment.
     */
    public List<String> getDetailShortNames() {
        return this.detailShortNames;
    }

    /**
     * Positions count rows of the visible sections, starting with the basic-information item at 0.
     */
    public void scrollToPosition(int pos) {
        answerRecyclerView.scrollToPosition(pos);
    }

    /**
     * Returns the live list shared with the section adapter.
     */
    public List<FaqQuestionDetailAnswer> getVisibleDetailItems() {
        return this.visibleDetailItems;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onDestroyView() {
        // The section adapter holds a player that is released here, before the view is torn down.
        if (detailAdapter != null) {
            detailAdapter.releasePlayer();
        }
        super.onDestroyView();
    }

    private void onFavoriteClicked(View view) {
        // The icon flips to the requested state before the request is sent; the callbacks then
        // redraw it from the answer's collection flag.
        if (answer.isIs_collection()) {
            collectionIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_unselected));
            cancelFavorite(view, answer);
        } else {
            collectionIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_selected));
            addFavorite(view, answer);
        }
    }

    private void onSupportClicked(View view) {
        // Sends "0" to withdraw support when the answer is already supported and "1" to add it;
        // the flag changes only after the server agrees.
        String supportType = answer.getIs_supported() == 1 ? "0" : "1";
        supportAnswer(answer, supportType);
    }

    /**
     * Uses the same branching on the activity's accepted-answer count as the section adapter's
     * onAccept callback.
     */
    private void onAcceptClicked(View view) {
        try {
            List<AcceptedAnswer> acceptedAnswers = ((FaqQuestionDetail3Activity) activity).getAcceptedAnswers();
            if (acceptedAnswers != null && acceptedAnswers.size() > 0) {
                if (acceptedAnswers.size() < 2) {
                    showAcceptDialog(answer);
                } else {
                    showRatingDialog(answer);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onScrollBottom(NestedScrollView scrollView, NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View view = scrollView.getChildAt(0);  //scrollview的唯一子视图
        // The scroll view has one child, whose bottom is in view when it is at or above height
        // plus scrollY. For example, a child bottom of 2000 with height 800 and scrollY 1200 gives
        // 2000 <= 2000, so a load-more is attempted.
        if (view.getBottom() <= scrollView.getHeight() + scrollView.getScrollY()) { //滑到底了

            if (!isThrottled(LOAD_MORE_THROTTLE_KEY, 1000)) {
                loadDiscuss(-1, true);
            }
        }
    }

    private void onDiscussClicked(View view) {
        // Opens the full comment screen for this answer's id under the "faq-answer" module.
        ActivityNavigator.openPostCommentsByTarget(activity, "faq-answer", answer.getAnswer_id());
    }


    private void confirmDeleteComment(final MicroReplyBean replyBean) {
        // The throttle time is recorded before the dialog opens, so cancelling the dialog still
        // blocks another prompt for one second.
        if (isThrottled(DELETE_ACTION_KEY, 1000)) {
            return;
        }
        DialogUtils.showTwoButtonDialog(context, "确定删除当前评论？", view -> {
            onDeleteCommentConfirm(replyBean, view);
        }).show();
    }

    private void confirmDeleteReply(final MicroReplyBean commentBean, final MicroReplyBean replyBean) {
        // Shares the delete throttle key with comment deletion, so a comment prompt and a reply
        // prompt cannot open within the same second.
        if (isThrottled(DELETE_ACTION_KEY, 1000)) {
            return;
        }

        DialogUtils.showTwoButtonDialog(context, "确定删除当前回复？", view -> {
            onDeleteReplyConfirm(commentBean, replyBean, view);
        }).show();
    }

    private void onDeleteCommentConfirm(MicroReplyBean replyBean, View view) {
        // Only the dialog's confirm button starts the delete; any other view id is ignored.
        switch (view.getId()) {
            case R.id.confirm:
                deleteComment(replyBean);
                break;
        }
    }

    private void onDeleteReplyConfirm(MicroReplyBean commentBean, MicroReplyBean replyBean, View view) {
        // Same confirm-only dispatch as comment deletion, keeping the parent comment for locating
        // the reply afterwards.
        switch (view.getId()) {
            case R.id.confirm:
                deleteReply(commentBean, replyBean);
                break;
        }
    }

    private void refreshAcceptState() {
        // Accepting hides the accept button; the pressed drawable is set even though the view is
        // no longer shown.
        if (answer.getIs_accepted() == 1) {
            acceptButtonIcon.setVisibility(View.GONE);
            acceptButtonIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_accept_pressed));
        } else {
            acceptButtonIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_accept));
        }
    }

    private void refreshFavoriteState() {
        // Redraws purely from the answer's is_collection flag, so callers set that flag first.
        if (answer.isIs_collection()) {
            collectionIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_selected));
        } else {
            collectionIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_ic_slp_faq_favorite_unselected));
        }
    }

    private void refreshSupportState() {
        // A supported answer shows the supported drawable with orange count text; otherwise the
        // grey pair is used.
        if (answer.getIs_supported() == 1) {
            supportIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_support));
            supportText.setTextColor(Color.parseColor("#f5a63b"));
        } else {
            supportIcon.setBackground(context.getResources().getDrawable(R.mipmap.slp_faq_student_faq_un_support));
            supportText.setTextColor(Color.parseColor("#969696"));
        }
    }

    /**
     * Marks the answer as not collected before the request, using the favorite id saved by
     * addFavorite. On failure setCollection(true) is called, and each path ends by redrawing from
     * is_collection. The toasts use the application context taken before the call.
     */
    public void cancelFavorite(View view, AcceptedAnswer answer) {
        answer.setCollection(false);
        Context appContext = view.getContext().getApplicationContext();
        ApiClient.getService(GootsApi.class).deleteFavorite(answer.getFavorite_id()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Only success clears is_collection, which is the flag refreshFavoriteState
                    // reads.
                    answer.setIs_collection(false);
                    Toast.makeText(appContext, R.string.slp_faq_answer_undofavorite_toast, Toast.LENGTH_SHORT).show();
                } else {
                    answer.setCollection(true);
                    Toast.makeText(appContext, R.string.slp_faq_answer_undofavorite_error_toast, Toast.LENGTH_SHORT).show();
                }

                refreshFavoriteState();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                answer.setCollection(true);
                Toast.makeText(appContext, R.string.slp_faq_answer_undofavorite_error_toast, Toast.LENGTH_SHORT).show();

                refreshFavoriteState();
            }
        });
    }

    /**
     * Marks the answer as collected before the request. On success, the favorite id returned as
     * the body text is stored for a later cancelFavorite, and is_collection is set.
     */
    public void addFavorite(View view, AcceptedAnswer answer) {
        answer.setCollection(true);
        Context appContext = view.getContext().getApplicationContext();
        ApiClient.getService(GootsApi.class).addFaqAnswerFavorite(answer.getAnswer_id()).enqueue(new Callback<FaqTextItem>() {
            @Override
            public void onResponse(Call<FaqTextItem> call, Response<FaqTextItem> response) {

                // A successful response with no body counts as a failure and rolls back with
                // setCollection(false).
                if (response.isSuccessful() && response.body() != null) {
                    answer.setFavorite_id(response.body().getText());
                    answer.setIs_collection(true);
                    Toast.makeText(appContext, R.string.slp_faq_answer_favorite_question_in_toast, Toast.LENGTH_SHORT).show();
                } else {
                    answer.setCollection(false);
                    Toast.makeText(appContext, R.string.slp_faq_answer_favorite_error_toast, Toast.LENGTH_SHORT).show();
                }

                refreshFavoriteState();
            }

            @Override
            public void onFailure(Call<FaqTextItem> call, Throwable t) {
                answer.setCollection(false);
                Toast.makeText(appContext, R.string.slp_faq_answer_favorite_error_toast, Toast.LENGTH_SHORT).show();

                refreshFavoriteState();
            }
        });
    }

    /**
     * Runs in three modes. A positive newReplyId fetches the first page and inserts only the
     * comment with that id at the top. isLoadMore appends the next page at offset replies.size().
     * Otherwise the list is replaced by the first page. The page size is 5.
     */
    private void loadDiscuss(final int newReplyId, final boolean isLoadMore) {
        // Without an answer id there is no target to query, so no request is sent.
        if (TextUtils.isEmpty(answer.getAnswer_id())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("module", "faq-answer");
        params.put("target_id", answer.getAnswer_id());
        if (isLoadMore) {
            // Stops when the loaded count reaches the server total, for example 10 of 10 loaded,
            // and also before the first page arrives, because the total is still -1.
            if (replies.size() >= replyTotal) {
                return;
            }
            params.put("offset", replies.size());
        } else {
            params.put("offset", 0);
        }
        params.put("limit", 5);

        ApiClient.getService(GootsApi.class).getMicroComments(params).enqueue(new Callback<GootsBaseResult<MicroReplyBean>>() {
            @Override
            public void onResponse(Call<GootsBaseResult<MicroReplyBean>> call, Response<GootsBaseResult<MicroReplyBean>> response) {
                if (response.isSuccessful() && response.body() != null) {

                    // The total is refreshed on every successful page, so the load-more stop
                    // condition follows the server's current count.
                    replyTotal = response.body().getTotal();

                    List<MicroReplyBean> comments = response.body().getItems();
                    // Looks for the new comment only among the first five returned; if it is not
                    // there, nothing is inserted and the list is left as it was.
                    if (newReplyId > 0) {
                        MicroReplyBean reply = null;
                        for (int i = 0; i < comments.size(); i++) {
                            if (comments.get(i).getId() == newReplyId) {
                                reply = comments.get(i);
                                break;
                            }
                        }

                        if (reply != null) {
                            replies.add(0, reply);
                            replyAdapter.notifyItemInserted(0);
                        }
                    } else {
                        // A full reload empties the list before appending, so comments are not
                        // duplicated.
                        if (!isLoadMore) {
                            replies.clear();
                            replyAdapter.notifyDataSetChanged();
                        }
                        replies.addAll(response.body().getItems());
                        replyAdapter.notifyDataSetChanged();
                    }
                }

                // The list is hidden when empty, after success and after failure alike.
                discussRecyclerView.setVisibility(replies.size() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(Call<GootsBaseResult<MicroReplyBean>> call, Throwable t) {

                discussRecyclerView.setVisibility(replies.size() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Fetches up to 10000 replies for one comment in a single request. Each comment is throttled
     * for two minutes (120000 ms), so expanding it again soon after does not refetch.
     */
    private void loadReplies(int position, int commentId) {

        if (isThrottled(COMMENT_THROTTLE_PREFIX + commentId, 2 * 60 * 1000)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("comment_id", commentId);
        params.put("limit", 10000);

        ApiClient.getService(GootsApi.class).getMicroReplies(params).enqueue(new Callback<GootsBaseResult<MicroReplyBean>>() {
            @Override
            public void onResponse(Call<GootsBaseResult<MicroReplyBean>> call, Response<GootsBaseResult<MicroReplyBean>> response) {
                if (response.isSuccessful() && response.body() != null) {

                    // The comment is found by id when the response arrives, because the list may
                    // have changed while the request was running; if it has gone, the response is
                    // dropped.
                    int index = -1;
                    for (int i = 0; i < replies.size(); i++) {
                        if (replies.get(i).getId() == commentId) {
                            index = i;
                            break;
                        }
                    }
                    if (index < 0) {
                        return;
                    }
                    // The fetched replies replace any loaded ones, and the reply count is set to
                    // the new list size.
                    if (replies.get(index).getReplyList().size() > 0) {
                        replies.get(index).getReplyList().clear();
                        replies.get(index).setReplyCount(0);
                    }
                    replies.get(index).getReplyList().addAll(response.body().getItems());
                    replies.get(index).setReplyCount(replies.get(index).getReplyList().size());
                    replyAdapter.notifyItemChanged(index);
                }
            }

            @Override
            public void onFailure(Call<GootsBaseResult<MicroReplyBean>> call, Throwable t) {
                // Removing the throttle entry on failure lets the next expand try again at once.
                throttleTimes.remove(COMMENT_THROTTLE_PREFIX + commentId);
            }
        });
    }

    private void deleteReply(MicroReplyBean commentBean, MicroReplyBean replyBean) {
        // A reply is removed locally only if the response is successful and carries a body.
        ApiClient.getService(GootsApi.class).deleteReply("STUDENT", replyBean.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Removes the reply from its parent's loaded list and redraws that row. If the
                    // parent has no replies loaded, its replies are refetched instead, subject to
                    // that comment's two-minute throttle.
                    for (int i = 0; i < replies.size(); i++) {
                        if (commentBean.getId() == replies.get(i).getId()) {
                            if (replies.get(i).getReplyList().size() > 0) {
                                for (int m = 0; m < replies.get(i).getReplyList().size(); m++) {
                                    if (replyBean.getId() == replies.get(i).getReplyList().get(m).getId()) {
                                        replies.get(i).getReplyList().remove(m);
                                        replies.get(i).setReplyCount(replies.get(i).getReplyList().size());
                                        replyAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            } else {
                                loadReplies(i, commentBean.getId());
                            }

                            break;
                        }
                    }
                    // The label drops by one even when the parent comment is no longer in the
                    // loaded list.
                    updateCommentCount(-1);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastHelper.showToastText("回复删除失败");
            }
        });
    }


    private void deleteComment(MicroReplyBean replyBean) {
        ApiClient.getService(GootsApi.class).deleteComment("STUDENT", replyBean.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The label drops by the comment's reply count plus one for the comment itself; a
                // comment with 3 replies gives -4. A comment not found locally leaves the count
                // unchanged.
                int countNum = 0;
                if (response.isSuccessful()) {
                    for (int i = 0; i < replies.size(); i++) {
                        if (replyBean.getId() == replies.get(i).getId()) {
                            countNum = replies.get(i).getReplyCount() + 1;

                            replies.remove(i);
                            replyAdapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                    updateCommentCount(-countNum);
                }

                // Runs after success and failure, which also reloads the first page if the list
                // was emptied while comments remain.
                refreshDiscussVisibility();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                refreshDiscussVisibility();
            }
        });
    }

    /**
     * Returns true when the key was let through less than interval milliseconds ago; otherwise it
     * records the current time and returns false. Blocked calls do not move the timestamp. For
     * example, with interval 1000, calls at 0, 500 and 1200 ms return false, true and false.
     */
    public boolean isThrottled(String action, long interval) {
        try {
            if (throttleTimes == null) {
                throttleTimes = new HashMap<>();
            }

            // A key that has never been recorded is let through; storing 0 for a key also lets it
            // through, because the elapsed time far exceeds the interval.
            if (throttleTimes.containsKey(action) && (System.currentTimeMillis() - throttleTimes.get(action)) < interval) {
                return true;
            }

            throttleTimes.put(action, System.currentTimeMillis());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results for request code 10002 that carry a "comment_reply_bean_result"
        // extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 10002) {
            if (data != null && data.getSerializableExtra("comment_reply_bean_result") != null) {
                MicroReplyBean replyBean = (MicroReplyBean) data.getSerializableExtra("comment_reply_bean_result");

                // The label rises by one before the bean is examined, so even the fallback reload
                // path counts the new item.
                updateCommentCount(1);
                if (replyBean == null) { //错误
                    loadDiscuss(-1, false);
                    return;
                }

                // A bean without a comment id is a new top-level comment, which is fetched by its
                // id; one with a comment id is a reply to that comment.
                if (replyBean.getCommentId() == null) { //新增评论
                    loadDiscuss(replyBean.getId(), false);
                } else {
                    try {
                        int commentId = Integer.parseInt(replyBean.getCommentId());
                        //新增回复
                        for (int i = 0; i < replies.size(); i++) {
                            if (replies.get(i).getId() == commentId) {
                                //查询完整回复列表
                                replies.get(i).setOpenReply(true);
                                throttleTimes.put(COMMENT_THROTTLE_PREFIX + commentId, 0L);
                                loadReplies(i, commentId);
                                break;
                            }
                        }
                    } catch (Exception exception) {
                        // A comment id that cannot be parsed as an integer ends here; the count
                        // has already been raised and no list is reloaded.
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 创建“采纳评级”对话框
     */
    private void showRatingDialog(AcceptedAnswer answer) {
        // Built and shown on first use, then reshown afterwards. The confirm listener keeps the
        // answer passed on that first call.
        if (ratingDialog == null) {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_accept_xing, null);

            ratingDialog = new Dialog(activity, R.style.dialog);
            ratingDialog.setContentView(dialogView);
            ratingDialog.setCanceledOnTouchOutside(true);
            ratingDialog.show();
            TextView confirmButton = dialogView.findViewById(R.id.confirm);
            TextView cancelButton = dialogView.findViewById(R.id.cancel);
            RatingBar ratingBar = dialogView.findViewById(R.id.rb_normal);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rating is cut to an int, so 3.5 stars becomes 3. A result below 1 shows
                    // a toast and keeps the dialog open.
                    int rating = (int) ratingBar.getRating();
                    ALog.i("TAGrating", "Dialogevaluate: " + rating);
                    if (rating < 1) {
                        // Not selected, show toast
                        Toast.makeText(activity, R.string.slp_faq_answer_accept_dialog_stars_toast, Toast.LENGTH_LONG).show();
                    } else {
                        ratingDialog.dismiss();
                        acceptAnswer(answer, rating);
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingDialog.dismiss();
                }
            });
        } else {
            ratingDialog.show();
        }
    }

    /**
     * 创建“采纳”对话框
     */
    private void showAcceptDialog(AcceptedAnswer answer) {
        // Built on first use and cached for later calls; its confirm button leads on to the rating
        // dialog.
        if (acceptDialog == null) {
            acceptDialog = DialogUtils.showTwoButtonDialogWithLabelsAlt(
                context,
                context.getString(R.string.slp_faq_isadopt_dialog_content),
                context.getString(R.string.slp_faq_isadopt_dialog_wait),
                context.getString(R.string.slp_faq_isadopt_dialog_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.confirm:
                                showRatingDialog(answer);
                                break;
                        }
                    }
                });
        } else {
            acceptDialog.show();
        }
    }

    /**
     * Sends the star rating as the string "evaluate" parameter. Success sets the accepted flag and
     * hides the accept button through refreshAcceptState; failure only shows a toast.
     */
    private void acceptAnswer(AcceptedAnswer answer, int rating) {

        AnswerAcceptBean bean = new AnswerAcceptBean();
        bean.setEvaluate(rating);
        Map<String, String> params = new HashMap<>();
        params.put("evaluate", String.valueOf(rating));
        ApiClient.getFaqService(FaqApi.class).acceptAnswer(answer.getAnswer_id(), params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ToastHelper.showToastText("答案已采纳");
                    answer.setIs_accepted(1);
                    refreshAcceptState();
                } else {
                    ToastHelper.showToastText("答案采纳失败，请重试。");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastHelper.showToastText("答案采纳失败，请重试。");
            }
        });
    }

    /**
     * Changes only the local count and its label; a negative increment lowers it.
     */
    private void updateCommentCount(int increment) {
        commentCount += increment;
        addCommentText.setText("评论(" + commentCount + ")");
    }

    /**
     * Sends "1" to support or "0" to withdraw, and changes the flag and icon only after a
     * successful response.
     */
    private void supportAnswer(AcceptedAnswer answer, String supportType) {
        Map<String, String> params = new HashMap<>();
        params.put("type", supportType);
        ApiClient.getFaqService(FaqApi.class).voteAnswer(answer.getAnswer_id(), params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The new flag comes from the type that was sent, not from the response body.
                    answer.setIs_supported(supportType.equals("1") ? 1 : 0);
                    refreshSupportState();
                } else {
                    ToastHelper.showToastText("点赞失败，请稍后重试。");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastHelper.showToastText("点赞失败，请稍后重试。");
            }
        });
    }

    private void refreshDiscussVisibility() {
        // Hides the comment list when it is empty.
        discussRecyclerView.setVisibility(replies.size() == 0 ? View.GONE : View.VISIBLE);

        // When the count shows comments remain but none are loaded, for example after deleting the
        // last loaded comment, the first page is fetched again.
        if (commentCount > 0 && replies.size() == 0) {
            loadDiscuss(-1, false);
        }
    }
}
