/*
 * Shows a paged, filterable list of FAQ questions loaded through Retrofit. The tabs, the subject
 * and status popups, the quality checkbox, search, pull-to-refresh, load-more and retry all end in
 * loadQuestions(offset). That method builds its query from the shared fields sortType, courseCode,
 * statusFilter and highQualityOnly and from the search text. Its callback replaces or extends the
 * single questionItems list, which both adapters wrap, and notifies whichever adapter is on
 * screen. The quiz icon first asks the server how many of the user's questions are waiting, then
 * either opens the ask dialog or offers to open the user's own question list.
 */
package cn.edu.pellazo.aicfe.goots.abandoned;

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
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionListMineActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import cn.edu.pellazo.aicfe.goots.ui.fqa.QuestionListAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.TextItemAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.HistoryAdapter;
import cn.edu.pellazo.aicfe.goots.ui.mine.CollectedActivity;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment whose views are looked up and wired in initView, and whose first page is requested
 * again on every onResume.
 */
public class FaqCenterFragment extends BaseFragment {

    private ImageView quizIcon;
    private ImageView collectIcon;
    private RadioGroup taskRadioGroup;
    private RadioButton myAnswersRadio;
    private XRecyclerView questionListView;
    /**
     * Both adapters wrap the same questionItems list; newestAdapter serves both the newest and
     * task tabs, and myAnswersAdapter stays null until the my-answers tab is first chosen.
     */
    private QuestionListAdapter newestAdapter, myAnswersAdapter;
    /**
     * Single backing list for whichever adapter is shown: cleared by first-page loads, appended by
     * later pages, and its size is the offset used for load-more.
     */
    private final List<QuestionItemModel> questionItems = new ArrayList<>();
    private LoadingView loadingView;
    private RelativeLayout noAdoptLayout;
    private TextView goAnswerButton;
    private ImageView closeButton;
    /**
     * Sent to the server as "highQuality" with value 1 or 0.
     */
    private boolean highQualityOnly = false;
    /**
     * Sent as "course"; an empty string is what the first popup entry sets for all subjects,
     * otherwise a code chosen by popup position.
     */
    String courseCode = "";
    /**
     * Sent as "status"; an empty string is what the first state entry sets for all states, and the
     * my-answers tab also resets it to empty.
     */
    String statusFilter = "resolved";
    private LinearLayout subjectLayout;
    private PopupWindow subjectPopup, statePopup;
    private TextView subjectText;
    private LoadingDialog loadingDialog;
    private View popupContentView;
    private LinearLayout stateLayout;
    private TextView stateText;
    private CheckBox qualityCheckBox;
    private EditText searchEdit;
    private TextView searchButton;
    private RecyclerView historyRecycler;
    private TextView clearHistoryButton;
    ArrayList<String> historyList = new ArrayList<>();
    /**
     * Static, so it is shared by all instances and readable from other classes; it holds the id of
     * the last question whose click was accepted.
     */
    public static String lastSelectedQuestionId;
    /**
     * One of "newest", "task" or "my question"; it decides the question_type parameter, which
     * endpoint is called and which adapter notifyShownAdapter refreshes.
     */
    String sortType = "newest";

    
    /**
     * Each tab sets sortType, builds a fresh adapter over the same questionItems list and reloads
     * from offset 0, so the shown list always matches the active tab.
     */
    private final RadioGroup.OnCheckedChangeListener taskCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.slp_faq_rb_question_new: // 新的问题
                    sortType = "newest";
                    qualityCheckBox.setVisibility(View.VISIBLE);
                    newestAdapter = new QuestionListAdapter(activity, questionItems, itemClickListener);
                    questionListView.setAdapter(newestAdapter);
                    loadQuestions(0);
                    break;
                case R.id.slp_faq_rb_my_answers: // 我的回答
                    sortType = "my question";
                    qualityCheckBox.setVisibility(View.GONE);
                    myAnswersAdapter = new QuestionListAdapter(activity, questionItems, sortType, itemClickListener);
                    questionListView.setAdapter(myAnswersAdapter);
                    // Clears the status filter and its label so the my-answers list is not
                    // narrowed by a state chosen on another tab.
                    statusFilter = "";
                    stateText.setText("全部问题");
                    loadQuestions(0);
                    break;
                case R.id.slp_faq_rb_task: // 任务
                    sortType = "task";
                    qualityCheckBox.setVisibility(View.VISIBLE);
                    newestAdapter = new QuestionListAdapter(activity, questionItems, itemClickListener);
                    questionListView.setAdapter(newestAdapter);
                    loadQuestions(0);
                    break;
            }
        }
    };
    
    @Override
    public int getLayoutId() {
        return R.layout.fragment_faq_center;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initView() {
        ViewUtils2.setupToolbar(getActivity(), rootView, R.id.toolbar);

        quizIcon = rootView.findViewById(R.id.iv_quiz);
        collectIcon = rootView.findViewById(R.id.iv_collect);
        noAdoptLayout = rootView.findViewById(R.id.include_noadopt_layout);
        goAnswerButton = rootView.findViewById(R.id.slp_stu_go_answer);
        closeButton = rootView.findViewById(R.id.slp_stu_close);
        taskRadioGroup = rootView.findViewById(R.id.slp_faq_top_question_task_rg);
        RadioButton newestRadio = rootView.findViewById(R.id.slp_faq_rb_question_new);
        myAnswersRadio = rootView.findViewById(R.id.slp_faq_rb_my_answers);
        RadioButton taskRadio = rootView.findViewById(R.id.slp_faq_rb_task);
        questionListView = rootView.findViewById(R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.loading_view);

        // The loading view's failure state reloads the first page.
        loadingView.setFailureOnClickListener(view -> onRetryClick(view));
        questionListView.setRefreshProgressStyle(22);
        questionListView.setLaodingMoreProgressStyle(7);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        ConstraintLayout subjectSelectLayout = rootView.findViewById(R.id.con_Subject_to_choose);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        FrameLayout fragmentLayout = rootView.findViewById(R.id.frag_list);
        LinearLayout historyLayout = rootView.findViewById(R.id.line_history);
        historyRecycler = rootView.findViewById(R.id.recycler_history);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        HistoryAdapter historyAdapter = new HistoryAdapter(getActivity(), historyList);
        historyRecycler.setAdapter(historyAdapter);
        clearHistoryButton = rootView.findViewById(R.id.clear_history);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        questionListView.setLayoutManager(linearLayoutManager);
        questionListView.setPullRefreshEnabled(true);
        questionListView.setLoadingMoreEnabled(true);
        // Pull-to-refresh starts again at offset 0; load-more passes the current list size, so
        // after two full pages of 10 the next request uses offset 20.
        questionListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadQuestions(0);
            }

            @Override
            public void onLoadMore() {
                loadQuestions(questionItems.size());
            }
        });
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        questionListView.addItemDecoration(itemDecoration);
        // The starting adapter is the newest adapter, matching the initial sortType of "newest".
        newestAdapter = new QuestionListAdapter(activity, questionItems, itemClickListener);
        questionListView.setAdapter(newestAdapter);
        taskRadioGroup.setOnCheckedChangeListener(taskCheckedListener);
        quizIcon.setOnClickListener(clickListener);
        collectIcon.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        goAnswerButton.setOnClickListener(clickListener);
        subjectLayout = rootView.findViewById(R.id.line_subject_select);
        subjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPopup(subjectLayout, 1);
            }
        });
        subjectText = rootView.findViewById(R.id.tv_subject_select);
        stateLayout = rootView.findViewById(R.id.line_state);
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPopup(stateLayout, 2);
            }
        });
        stateText = rootView.findViewById(R.id.tv_state);
        qualityCheckBox = rootView.findViewById(R.id.question_quality);
        qualityCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is flipped by hand and the checkbox is forced to match it, so the
                // value sent in the request and the visible tick stay in step before the reload.
                highQualityOnly = !highQualityOnly;
                qualityCheckBox.setChecked(highQualityOnly);
                loadQuestions(0);
            }
        });
        LinearLayout searchLayout = rootView.findViewById(R.id.line_search);
        searchEdit = rootView.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action reloads and is consumed by returning true; any
                // other editor action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadQuestions(0);
                    return true;
                }
                return false;
            }
        });
        searchButton = rootView.findViewById(R.id.tv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQuestions(0);
            }
        });
    }

    /**
     * Runs after every response and failure, so an empty list ends in the empty-data state even
     * when the request failed, and a failed refresh over a full list keeps showing the content.
     */
    private void updateEmptyView() {
        if (questionItems.size() > 0) {
            loadingView.showContent();
        } else {
            loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
        }
    }

    private void notifyShownAdapter() {
        // myAnswersAdapter may still be null before the my-answers tab is used, hence the null
        // check before notifying.
        QuestionListAdapter shown = "my question".equals(sortType) ? myAnswersAdapter : newestAdapter;
        if (shown != null) {
            shown.notifyDataSetChanged();
        }
    }

    private void finishLoading(int offset) {
        // Offset 0 marks the request as a refresh, so the refresh indicator is stopped; any other
        // offset came from load-more.
        if (offset == 0) {
            questionListView.refreshComplete();
        } else {
            questionListView.loadMoreComplete();
        }
    }

    /**
     * Shared by the quiz, collect, close and go-answer views and dispatched by view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_quiz:
                    // 检查提问额度...
                    checkQuestionQuota();
                    break;
                case R.id.iv_collect:
                    // 跳转到收藏页面...
                    CollectedActivity.start(context, 2);
                    break;
                case R.id.slp_stu_go_answer:
                    openMyQuestions();
                    break;
                case R.id.slp_stu_close:
                    noAdoptLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private final QuestionListAdapter.OnQuestionActionListener itemClickListener = new QuestionListAdapter.OnQuestionActionListener() {
        @Override
        public void onQuestionClick(String questionId, int fromRecommend) {
            ALog.i("TAG123", "----3");
            // Clicks with an empty id are ignored; otherwise the id is recorded in the static
            // field before the detail screen is opened.
            if (!TextUtils.isEmpty(questionId)) {
                ALog.i("TAG123", "----4");
                lastSelectedQuestionId = questionId;
                FaqQuestionDetailActivity.openQuestion(context, questionId, fromRecommend);
            }
        }
    };

    private void openMyQuestions() {
        FaqQuestionListMineActivity.launch(context, "0");
    }

    private void checkQuestionQuota() {
        // Posting is allowed when the waiting count is below 5: a count of 4 opens the ask dialog,
        // while 5 shows the limit dialog. An unsuccessful response, a null body or a network
        // failure still opens the ask dialog.
        ApiClient.create(FaqApi.class).getWaitingCount().enqueue(new Callback<QuestionsBean>() {
            @Override
            public void onResponse(Call<QuestionsBean> call, Response<QuestionsBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    boolean canPost = response.body().getWaitingCount() < 5;
                    showPostQuestionDialog(canPost);
                } else {
                    // 服务器异常时仍允许提问
                    showPostQuestionDialog(true);
                }
            }

            @Override
            public void onFailure(Call<QuestionsBean> call, Throwable t) {
                // 网络错误时仍允许提问
                showPostQuestionDialog(true);
            }
        });
    }

    // 可提问时打开提问对话框，否则弹出提示
    private void showPostQuestionDialog(boolean canPost) {
        ALog.i("TAGboo", "gotoPostQuestionDialog: " + canPost);
        if (canPost) {
            AskDialogHelper.show(getActivity());
        } else {
            // Only the confirm button opens the user's question list; any other button in the
            // dialog leads to no action here.
            DialogUtils.showTwoButtonDialog(activity,
                    context.getResources().getString(R.string.slp_faq_student_question_dialog),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.confirm)
                                openMyQuestions();
                        }
                    });
        }
    }
    /**
     * Builds the popup for flag 1, the subject list, or any other flag, the status list. Each
     * entry's position is mapped to the value sent to the server, so the order of the label list
     * must match the switch cases. Choosing the label already shown returns without reloading. The
     * popup is 220 pixels wide, since the PopupWindow constructor takes pixels.
     */
    private PopupWindow createSubjectPopup(int flag) {
        popupContentView = View.inflate(getActivity(), R.layout.popup_item, null);
        final PopupWindow subjectPopup = new PopupWindow(popupContentView, 220, ViewGroup.LayoutParams.WRAP_CONTENT);
        subjectPopup.setFocusable(true);
        subjectPopup.setOutsideTouchable(false);
        subjectPopup.setTouchable(true);
        subjectPopup.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView recyclerView = popupContentView.findViewById(R.id.recy_subject);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<String> subjects = new ArrayList<>();
        if (flag == 1) {
            subjects.add("全部学科");
            subjects.add("语文");
            subjects.add("数学");
            subjects.add("英语");
            subjects.add("物理");
            subjects.add("化学");
            subjects.add("生物");
            subjects.add("思想品德");
            subjects.add("历史");
            subjects.add("地理");
        } else {
            subjects.add("全部问题");
            subjects.add("已解决");
            subjects.add("待解答");
            subjects.add("待采纳");
        }
        TextItemAdapter subjectAdapter = new TextItemAdapter(getActivity(), subjects);
        recyclerView.setAdapter(subjectAdapter);
        subjectAdapter.setOnItemClickListener(new TextItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The popup is dismissed before the comparison, so it closes even when the choice
                // is unchanged and no reload follows.
                subjectPopup.dismiss();
                if (flag == 1) {
                    // The new choice is compared with the label text shown now, not with
                    // courseCode.
                    if (TextUtils.equals(subjects.get(position), subjectText.getText().toString())) return;
                    subjectText.setText(subjects.get(position));
                    switch (position) {
                        case 0:
                            courseCode = "";
                            break;
                        case 1:
                            courseCode = "CN";
                            break;
                        case 2:
                            courseCode = "MA";
                            break;
                        case 3:
                            courseCode = "EN";
                            break;
                        case 4:
                            courseCode = "PH";
                            break;
                        case 5:
                            courseCode = "CH";
                            break;
                        case 6:
                            courseCode = "BI";
                            break;
                        case 7:
                            courseCode = "PO";
                            break;
                        case 8:
                            courseCode = "HI";
                            break;
                        case 9:
                            courseCode = "GE";
                            break;
                        default:
                            // Positions outside the label list return without touching the filter
                            // or reloading.
                            return;
                    }
                } else {
                    // Status choices work the same way, checked against the current state label.
                    if (TextUtils.equals(subjects.get(position), stateText.getText().toString())) return;
                    stateText.setText(subjects.get(position));
                    switch (position) {
                        case 0:
                            statusFilter = "";
                            break;
                        case 1:
                            statusFilter = "resolved";
                            break;
                        case 2:
                            statusFilter = "unresolved";
                            break;
                        case 3:
                            statusFilter = "waiting";
                            break;
                        default:
                            return;
                    }
                }
                // Any changed subject or status restarts the list from the first page.
                loadQuestions(0);
            }
        });
        return subjectPopup;
    }



    // 重试加载
    private void onRetryClick(View view) {
        loadQuestions(0);

    }

    /**
     * Requests one page of 10 questions starting at offset. Offset 0 first resets the list view's
     * paging state so load-more works again after an earlier end of data. The loading dialog is
     * created once and reused for every request.
     */
    private void loadQuestions(int offset) {
        if (offset == 0) {
            questionListView.reset();
        }
        int onlyHighQuality = highQualityOnly ? 1 : 0;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        loadingDialog.setMessage("加载中。。。");
        Map<String, String> map = new HashMap<>();
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(10));
        map.put("highQuality", String.valueOf(onlyHighQuality));
        map.put("course", courseCode);
        map.put("status", statusFilter);
        // The my-questions request sends no question_type; only the newest and task tabs set one.
        if (sortType.equals("newest"))
            map.put("question_type", "new_answer");
        else if (sortType.equals("task"))
            map.put("question_type", "wait_answer");
        if (searchEdit.getText() != null)
            map.put("word", searchEdit.getText() + "");
        Callback<QuestionsBean> retrofitCallback = new Callback<QuestionsBean>() {
            @Override
            public void onResponse(Call<QuestionsBean> call, Response<QuestionsBean> response) {
                // The dialog and the refresh or load-more indicator are ended first, whatever the
                // outcome of the request.
                loadingDialog.dismiss();
                finishLoading(offset);
                if (response.isSuccessful()) {
                    QuestionsBean questionsBean = response.body();
                    // A null or empty page clears the list on a first-page load and ends paging otherwise.
                    if (questionsBean != null
                            && questionsBean.getItems() != null
                            && questionsBean.getItems().size() > 0) {
                        // A first page clears the list before appending, so a refresh replaces the
                        // old items instead of adding to them.
                        if (offset == 0) {
                            questionListView.refreshComplete();
                            questionItems.clear();
                            notifyShownAdapter();
                        } else {
                            questionListView.loadMoreComplete();
                        }
                        for (QuestionItemBean item : questionsBean.getItems()) {
                            // Each server item is wrapped in a display model built with the app
                            // resources and a fixed 0 argument.
                            QuestionItemModel model = new QuestionItemModel(context.getResources(), item, 0);
                            questionItems.add(model);
                        }
                        notifyShownAdapter();
                        // Paging ends once the list holds the reported total: with a total of 23,
                        // the third page brings the size to 23, so no-more is set and the toast
                        // shown.
                        if (questionItems.size() >= questionsBean.getTotal()) {
                            questionListView.loadMoreComplete();
                            if (questionListView != null) {
                                questionListView.setNoMore(true);
                                Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (offset == 0) {
                        questionItems.clear();
                        notifyShownAdapter();
                    } else {
                        questionListView.setNoMore(true);
                    }
                }
                updateEmptyView();
            }

            @Override
            public void onFailure(Call<QuestionsBean> call, Throwable t) {
                loadingDialog.dismiss();
                finishLoading(offset);
                updateEmptyView();
            }
        };
        // The newest and task tabs share the student-questions endpoint; the my-answers tab uses
        // the my-questions endpoint with the same query map and callback.
        if (sortType.equals("newest") || sortType.equals("task"))
            ApiClient.create(FaqApi.class).getStudentQuestions(map).enqueue(retrofitCallback);
        else
            ApiClient.create(FaqApi.class).getMyQuestions(map).enqueue(retrofitCallback);
    }


    /**
     * Each popup is built on first use and cached by flag, so later opens reuse the same window
     * and list, anchored just below the tapped row.
     */
    private void showFilterPopup(View view, int flag) {
        if (flag == 1) {
            if (subjectPopup == null) {
                subjectPopup = createSubjectPopup(flag);
            }
            subjectPopup.showAsDropDown(view);
        } else {
            if (statePopup == null) {
                statePopup = createSubjectPopup(flag);
            }
            statePopup.showAsDropDown(view);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ALog.i("TAGfinish", "onActivityResult: " + (data != null ? data.getStringExtra("finish") : null));
        // Switches to the my-answers tab; the tab listener reloads only when the check actually
        // changes, so an already-selected tab is not reloaded here.
        myAnswersRadio.setChecked(true);
    }

    @Override
    public void onResume() {
        // The first page is requested each time the fragment resumes, including on return from the
        // detail or ask screens.
        super.onResume();
        loadQuestions(0);
    }
}
