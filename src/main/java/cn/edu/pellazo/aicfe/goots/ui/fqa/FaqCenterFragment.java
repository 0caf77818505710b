/*
 * Shows a pageable list of questions that can be filtered by subject, status, quality and search
 * text, switched between three tabs, and refreshed or extended by pull gestures. Every filter
 * control changes one shared field (courseFilter, statusFilter, isHighQuality, sortOrder or
 * searchMode) and then calls loadQuestions(0). loadQuestions reads all of those fields to build a
 * signed request and merges the response page into questionItems, the list that every adapter here
 * displays. The ask button first queries the server's count of waiting questions to decide between
 * the ask dialog and a prompt to open the user's question list. initViews must run before any
 * load, since loadQuestions uses the views it binds.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionsBean;
import cn.edu.pellazo.aicfe.goots.callback.HttpCallback;
import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.HistoryAdapter;
import cn.edu.pellazo.aicfe.goots.ui.mine.CollectedActivity;
import cn.edu.pellazo.aicfe.goots.network.ApiEndpoints;
import cn.edu.pellazo.aicfe.goots.network.HttpClient;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.RequestSigner;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FaqCenterFragment extends BaseFragment {

    /**
     * Set to the id of each question opened from the list, just before the detail screen is
     * launched.
     */
    public static String lastSelectedQuestion;

    /**
     * Sent as the course parameter; an empty string is the value chosen for the all-subjects
     * entry.
     */
    String courseFilter = "";

    private PopupWindow popupWindow;
    private View mPopupWindowContent;
    private EditText searchEdit;
    private TextView searchButton;
    /**
     * Stays null until the first search action; after it becomes "Search", every later load sends
     * the current search text.
     */
    private String searchMode;

    private ImageView quiz, collect;


    private CheckBox questionQuality;
    private boolean isHighQuality = false;

    private RadioGroup taskGroup;
    private RadioButton rbTAsk, rbNew, rbMine;


    private XRecyclerView mRecyclerView;
    private QuestionListAdapter mQuestionListAdapter;
    private QuestionListAdapter mQuestionMineAdapter;


    private LoadingView mLoadingView;

    /**
     * Shared by reference with the list adapters; its size is also the offset for the next
     * load-more.
     */
    private final List<QuestionItemModel> questionItems = new ArrayList<>();

    /**
     * Sent as the status parameter on every load; reset to empty when the user switches to the "my
     * question" tab.
     */
    String statusFilter = "resolved";

    private TextView tvClearHistory;
    private RecyclerView historyRecyclerView;
    ArrayList<String> historyData = new ArrayList<>();

    private RelativeLayout layoutNoAdoptFaq;
    private TextView tvGoToAnswer;
    private ImageView closeIcon;

    private LoadingDialog loadingDialog;

    /**
     * Chosen on each load from sortOrder and used both to look up the endpoint and as the enqueue
     * id.
     */
    private int requestId;

    private LinearLayout selectSubjectLayout, selectStateLayout;
    private TextView selectSubjectText, selectStateText;


    /**
     * Holds "newest", "task" or "my question"; any value other than the first two selects request
     * 2000371 with no question_type.
     */
    private String sortOrder = "newest";//任务，最新回答，我的问题
    /**
     * Sent as the limit of each page request.
     */
    private int pageSize = 10;

    /**
     * Decides between showing the list and the empty state, based only on questionItems after a
     * response or a failure.
     */
    private void updateEmptyState() {
        if (questionItems.size() > 0) {
            mLoadingView.showContent();
        } else {
            mLoadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
        }
    }


    /**
     * 去“我的问题”页面
     */

    private void gotoMyQuestionList() {
        FaqQuestionListMineActivity.launch(mActivity, "0");
    }


    /**
     * 发布提问
     */
    private void gotoPostQuestion() {
        // Asks the server for the user's question stats before allowing a new question; the
        // request has no body method set, so OkHttp sends it as a GET.
        Map<String, String> params = new HashMap<>();
        String url = RequestSigner.buildUrl(ApiEndpoints.getUrl(200035), params);
        String signature = RequestSigner.sign(url, 0);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils2.toJson(new HashMap<>()));
        ALog.i("TAGboo", "gotoPostQuestionDialog: " + url);
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Authorization", signature);
        builder.url(url);
        Request request = builder.build();
        HttpClient.getInstance().enqueue(200035, request, new HttpCallback() {
            @Override
            public void onSuccess(int msgId, String result) {
                ALog.i("TAGboo", "gotoPostQuestionDialog: " + result);
                if (!TextUtils.isEmpty(result)) {
                    QuestionsBean questionsBean = JsonUtils2.fromJson(result, QuestionsBean.class);
                    if (questionsBean != null) {
                        ALog.i("TAGboo", "gotoPostQuestionDialog: " + questionsBean.getWaitingCount());
                        // The user may ask only while fewer than five questions are waiting. For
                        // example, a count of 4 opens the ask dialog, while 5 shows the prompt
                        // instead. An empty or unparsable response shows neither.
                        showQuestionPermissionDialog(questionsBean.getWaitingCount() < 5);
                    }
                }
            }

            @Override
            public void onFailure(int msgId, Exception e) {
                // A failed request is treated as allowed, so the ask dialog still opens.
                showQuestionPermissionDialog(true);
            }
        });
    }

    /**
     * 展示权限答疑
     */
    private void showQuestionPermissionDialog(boolean isLessThanFive) {

        ALog.i("TAGboo", "gotoPostQuestionDialog: " + isLessThanFive);
        // When true, the ask dialog opens. Otherwise a two-button dialog appears, and only its
        // confirm button leads to the question list.
        if (isLessThanFive) {
            // 跳转到提问页面
            AskDialogHelper.show(getActivity());
        } else {
            // 确认后跳转到 “我的问题” 页面
            DialogUtils.showTwoButtonDialog(mActivity,
                    mContext.getResources().getString(R.string.slp_faq_student_question_dialog),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.confirm) {
                                gotoMyQuestionList();
                            }
                        }
                    });

        }
    }

    /**
     * 重新加载数据
     */
    private void onRetryClicked(View v) {
        // Retrying always reloads from the first page, whatever was loaded before.
        loadQuestions(0);
    }

    /**
     * Offset 0 means a refresh that replaces the list; any other offset appends a page. For
     * example, with a page size of 10, the second page is requested with offset 10 after the first
     * page arrives.
     */
    private void loadQuestions(int offset) {

        if (offset == 0) {
            mRecyclerView.reset();
        }

        String highQuality = "0";
        if (isHighQuality) {
            highQuality = "1";
        }


        // The dialog is created on the first load and reused for every later one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();

        loadingDialog.setMessage("加载中。。。");//设置文本

        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(pageSize));
        params.put("highQuality", String.valueOf(highQuality));
        params.put("course", courseFilter);
        params.put("status", statusFilter);


        // The newest and task tabs share request 200034 and differ only in question_type.
        if (sortOrder.equals("newest")) {
            requestId = 200034;
            params.put("question_type", "new_answer");
        } else if (sortOrder.equals("task")) {
            requestId = 200034;
            params.put("question_type", "wait_answer");
        } else {
            requestId = 2000371;
        }


        // The word is sent only once searchMode is "Search"; an empty field then sends an empty
        // word.
        if (searchEdit.getText() != null && searchMode != null) {
            if (searchMode.equals("Search")) {
                params.put("word", searchEdit.getText() + "");
            }
        }
        // All params go into the signed query string, so nothing may be added to the map after
        // this line.
        String url = RequestSigner.buildUrl(ApiEndpoints.getUrl(requestId), params);
        String signature = RequestSigner.sign(url, 0);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils2.toJson(params));
        ALog.i("TAG123", "loadData: " + url);
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Authorization", signature);
        builder.url(url);
        Request request = builder.build();
        HttpClient.getInstance().enqueue(requestId, request, new HttpCallback() {
            @Override
            public void onSuccess(int msgId, String result) {
                // Dismissed before parsing, so the dialog closes even when the response body is
                // empty.
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {

                    ALog.i("TAG123", "接口请求成功: " + result);

                    if (result != null) {
                        QuestionsBean questionsBean = JsonUtils2.fromJson(result, QuestionsBean.class);
                        // Only a page with at least one item is merged. An empty or missing page
                        // clears the list on a refresh and stops paging on a load-more.
                        if (questionsBean != null && questionsBean.getItems() != null && questionsBean.getItems().size() > 0) {

                            // A refresh clears the old items before the new page is appended, so
                            // the list shows only the first page.
                            if (offset == 0) {
                                mRecyclerView.refreshComplete();
                                questionItems.clear();
                                mQuestionListAdapter.notifyDataSetChanged();
                            } else {
                                mRecyclerView.loadMoreComplete();
                            }

                            for (QuestionItemBean questionItemBean : questionsBean.getItems()) {
                                // Each bean is wrapped into a display model that uses the app
                                // resources and a fixed 0 argument.
                                questionItems.add(new QuestionItemModel(mContext.getResources(), questionItemBean, 0));
                            }

                            if (mQuestionListAdapter != null) {
                                mQuestionListAdapter.notifyDataSetChanged();
                            }

                            // Stops paging once the loaded count reaches the server total. For
                            // example, with a total of 23 and pages of 10, the third page brings
                            // the list to 23, which turns load-more off and shows the toast.
                            if (questionItems.size() >= questionsBean.getTotal()) {
                                mRecyclerView.loadMoreComplete();
                                if (mRecyclerView != null) {
                                    mRecyclerView.setNoMore(true);
                                    Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (offset == 0) {
                            mRecyclerView.refreshComplete();
                            questionItems.clear();
                            mQuestionListAdapter.notifyDataSetChanged();
                        } else {
                            mRecyclerView.loadMoreComplete();
                            mRecyclerView.setNoMore(true);
                        }

                    }

                }
                // Runs after every success, including empty bodies, so the empty state follows the
                // current list.
                updateEmptyState();
            }

            @Override
            public void onFailure(int msgId, Exception e) {
                // A failure keeps the items already shown and only ends the refresh or load-more
                // indicator.
                hideLoading();
                loadingDialog.dismiss();
                if (offset == 0) {
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
                updateEmptyState();

            }
        });


    }


    /**
     * 弹出筛选窗口
     */

    private void showFilterPopup(View v, int isLeft) {
        // A new popup and adapter are built on every open. isLeft 1 shows the subject list; any
        // other value shows the status list.
        mPopupWindowContent = View.inflate(getActivity(), R.layout.popup_item, null);
        // 创建 PopupWindow 对象，设置宽度、高度
        int popupWidth = 220;
        int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(mPopupWindowContent, popupWidth, popupHeight);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置PopupWindow的背景


        TextItemAdapter itemAdapter;

        RecyclerView recyclerView = mPopupWindowContent.findViewById(R.id.recy_subject);
        //调用方法设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 要显示的筛选项
        ArrayList<String> items = new ArrayList<>();


        // The order of these entries must match the switch cases below, because the clicked
        // position picks the code. For example, position 2 (mathematics) sets "MA".
        if (isLeft == 1) {
            items.add("全部学科");
            items.add("语文");
            items.add("数学");
            items.add("英语");
            items.add("物理");
            items.add("化学");
            items.add("生物");
            items.add("思想品德");
            items.add("历史");
            items.add("地理");
        } else {
            // Position 1 (resolved) maps to "resolved", position 2 (awaiting an answer) to
            // "unresolved", and position 3 (awaiting adoption) to "waiting".
            items.add("全部问题");
            items.add("已解决");
            items.add("待解答");
            items.add("待采纳");
        }


        itemAdapter = new TextItemAdapter(getActivity(), items);
        recyclerView.setAdapter(itemAdapter);


        // 在指定的View下面显示PopupWindow
        popupWindow.showAsDropDown(v);

        itemAdapter.setOnItemClickListener(new TextItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {


                if (isLeft == 1) {
                    // The label changes before the filter, so it shows the picked entry even while
                    // the reload is pending.
                    selectSubjectText.setText(items.get(position));

                    switch (position) {
                        case 0:
                            courseFilter = "";
                            loadQuestions(0);
                            break;
                        case 1:
                            courseFilter = "CN";
                            loadQuestions(0);
                            break;
                        case 2:
                            courseFilter = "MA";
                            loadQuestions(0);
                            break;
                        case 3:
                            courseFilter = "EN";
                            loadQuestions(0);
                            break;
                        case 4:
                            courseFilter = "PH";
                            loadQuestions(0);
                            break;
                        case 5:
                            courseFilter = "CH";
                            loadQuestions(0);
                            break;
                        case 6:
                            courseFilter = "BI";
                            loadQuestions(0);
                            break;
                        case 7:
                            courseFilter = "PO";
                            loadQuestions(0);
                            break;
                        case 8:
                            courseFilter = "HI";
                            loadQuestions(0);
                            break;
                        case 9:
                            courseFilter = "GE";
                            loadQuestions(0);
                            break;
                    }

                } else {

                    selectStateText.setText(items.get(position));


                    switch (position) {
                        case 0:
                            statusFilter = "";
                            loadQuestions(0);
                            break;
                        case 1:
                            statusFilter = "resolved";
                            loadQuestions(0);
                            break;
                        case 2:
                            statusFilter = "unresolved";
                            loadQuestions(0);
                            break;
                        case 3:
                            statusFilter = "waiting";
                            loadQuestions(0);
                            break;
                    }

                }


                // Every item click closes the popup after the reload has been started.
                popupWindow.dismiss();
            }

        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_faq_center;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {


    }

    @Override
    public void loadData() {
        // Loads the first page with the filters that are currently set.
        loadQuestions(0);
    }

    @Override
    public void initViews() {

        ViewUtils2.setupToolbar(getActivity(), rootView, R.id.toolbar);
        quiz = rootView.findViewById(R.id.iv_quiz);
        collect = rootView.findViewById(R.id.iv_collect);
        layoutNoAdoptFaq = rootView.findViewById(R.id.include_noadopt_layout);
        tvGoToAnswer = rootView.findViewById(R.id.slp_stu_go_answer);
        closeIcon = rootView.findViewById(R.id.slp_stu_close);


        taskGroup = rootView.findViewById(R.id.slp_faq_top_question_task_rg);
        rbNew = rootView.findViewById(R.id.slp_faq_rb_question_new);
        rbMine = rootView.findViewById(R.id.slp_faq_rb_my_answers);
        rbTAsk = rootView.findViewById(R.id.slp_faq_rb_task);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);


        mLoadingView = rootView.findViewById(R.id.loading_view);
        // A tap on the failure state reloads from the first page.
        mLoadingView.setFailureOnClickListener((View v) -> {
            onRetryClicked(v);
        });


        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLaodingMoreProgressStyle(7);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);

        ConstraintLayout constraintSubject = rootView.findViewById(R.id.con_Subject_to_choose);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        FrameLayout listFrameLayout = rootView.findViewById(R.id.frag_list);
        LinearLayout line_history = rootView.findViewById(R.id.line_history);
        historyRecyclerView = rootView.findViewById(R.id.recycler_history);
        //调用方法设置布局管理器
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));


        HistoryAdapter adapter = new HistoryAdapter(getActivity(), historyData);
        historyRecyclerView.setAdapter(adapter);
        tvClearHistory = rootView.findViewById(R.id.clear_history);
        tvClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(true);
        // A pull-to-refresh always restarts at offset 0, while load-more continues from the number
        // of items already held.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {// 设置刷新和加载监听器
            @Override
            public void onRefresh() {
                loadQuestions(0);//刷新
            }

            @Override
            public void onLoadMore() {//加载更多
                // After two full pages of 10, for example, this requests offset 20.
                loadQuestions(questionItems.size());
            }
        });


        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);

        mRecyclerView.addItemDecoration(itemDecoration);
        // The adapter wraps questionItems itself, so loadQuestions only needs to notify it after
        // changing the list.
        mQuestionListAdapter = new QuestionListAdapter(mActivity, questionItems, itemClickListener);

        mRecyclerView.setAdapter(mQuestionListAdapter);


        taskGroup.setOnCheckedChangeListener(filterCheckedListener);


        quiz.setOnClickListener(clickListener);
        collect.setOnClickListener(clickListener);
        closeIcon.setOnClickListener(clickListener);
        tvGoToAnswer.setOnClickListener(clickListener);

        selectSubjectLayout = rootView.findViewById(R.id.line_subject_select);

        selectSubjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(selectSubjectLayout, 1);
            }
        });
        selectSubjectText = rootView.findViewById(R.id.tv_subject_select);


        selectStateLayout = rootView.findViewById(R.id.line_state);
        selectStateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(selectStateLayout, 2);
            }
        });
        selectStateText = rootView.findViewById(R.id.tv_state);


        questionQuality = rootView.findViewById(R.id.question_quality);

        // The flag is the source of truth; the checkbox is set from it and the list reloads from
        // the first page.
        questionQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHighQuality = !isHighQuality;//反转之前的状态
                questionQuality.setChecked(isHighQuality);
                loadQuestions(0);
            }
        });

        LinearLayout linearLayout = rootView.findViewById(R.id.line_search);
        searchEdit = rootView.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        // Only the IME search action is handled and consumed; other actions return false so their
        // default handling still runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                boolean isSearch = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        isSearch = true;
                        loadQuestions(0);
                        searchMode = "Search";
                        break;
                }
                return isSearch;
            }
        });
        searchButton = rootView.findViewById(R.id.tv_search);
        // Runs during view setup whenever the field's text is non-null, loading the first page and
        // turning on search mode for later loads.
        if (searchEdit.getText() != null) {
            loadQuestions(0);
            searchMode = "Search";
        }
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuestions(0);
                searchMode = "Search";
            }
        });


    }


    /**
     * Each tab installs a new adapter over the same questionItems list and then reloads the first
     * page. The "my question" tab also hides the quality checkbox and resets the status filter and
     * its label to all questions; isHighQuality keeps its value and is still sent.
     */
    private final RadioGroup.OnCheckedChangeListener filterCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.slp_faq_rb_question_new:
                    sortOrder = "newest";
                    questionQuality.setVisibility(View.VISIBLE);
                    mQuestionListAdapter = new QuestionListAdapter(mActivity, questionItems, itemClickListener);
                    mRecyclerView.setAdapter(mQuestionListAdapter);
                    loadQuestions(0);
                    break;
                case R.id.slp_faq_rb_task:
                    sortOrder = "task";
                    questionQuality.setVisibility(View.VISIBLE);
                    mQuestionListAdapter = new QuestionListAdapter(mActivity, questionItems, itemClickListener);
                    mRecyclerView.setAdapter(mQuestionListAdapter);
                    loadQuestions(0);
                    break;
                case R.id.slp_faq_rb_my_answers:
                    sortOrder = "my question";
                    questionQuality.setVisibility(View.GONE);
                    mQuestionMineAdapter = new QuestionListAdapter(mActivity, questionItems, sortOrder, itemClickListener);
                    mRecyclerView.setAdapter(mQuestionMineAdapter);
                    statusFilter = "";
                    selectStateText.setText("全部问题");
                    loadQuestions(0);
                    break;
            }
        }
    };

    /**
     * One shared handler, routed by view id, for the ask, collect, close-banner and go-answer
     * controls.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.iv_quiz) {
                gotoPostQuestion();
            } else if (id == R.id.iv_collect) {
                CollectedActivity.launch(mContext, 2);
            } else if (id == R.id.slp_stu_close) {
                layoutNoAdoptFaq.setVisibility(View.GONE);
            } else if (id == R.id.slp_stu_go_answer) {
                gotoMyQuestionList();
            }
        }
    };


    /**
     * Questions with an empty id are ignored; otherwise the id is stored in lastSelectedQuestion
     * before the detail screen opens.
     */
    private final QuestionListAdapter.OnQuestionActionListener itemClickListener = new QuestionListAdapter.OnQuestionActionListener() {
        @Override
        public void onQuestionClick(String questionId, int fromRecommend) {
            ALog.i("TAG123", "----3");
            if (!TextUtils.isEmpty(questionId)) {
                ALog.i("TAG123", "----4");
                lastSelectedQuestion = questionId;
                FaqQuestionDetailActivity.launch(mContext, questionId, fromRecommend);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ALog.i("TAGfinish", "onActivityResult: " + (data != null ? data.getStringExtra("finish") : null));
        // Any result switches to the "my question" tab. The tab listener reloads only if that
        // button was not already checked.
        rbMine.setChecked(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the first page, so the list reflects changes made on screens opened
        // from here.
        loadQuestions(0);
    }

}
