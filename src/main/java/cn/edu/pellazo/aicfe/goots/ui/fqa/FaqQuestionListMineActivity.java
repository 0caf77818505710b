/*
 * Shows the signed-in user's own questions in a list that supports pull-to-refresh and load-more,
 * filtered by a subject popup, a status popup and a search box. Changing a filter or the search,
 * refreshing, retrying or resuming calls loadQuestions(0), which restarts paging. Scrolling to the
 * end calls it with the current list size as the offset. Requests go to FaqApi.getMyQuestions, and
 * the callbacks fill questionList, which the adapter shares, then close the indicators and show
 * either the empty state or the content. A generation counter lets only the newest first-page
 * request and its follow-up pages change the list.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionsBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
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
 * 我的提问
 */
public class FaqQuestionListMineActivity extends BaseActivity {
    /**
     * Set to the id of the tapped question just before its detail screen opens. Because it is
     * public and static, it stays set after this activity is gone.
     */
    public static String selectedId;
    private String questionType;
    private LinearLayout subjectSelectLayout;
    private LinearLayout stateLayout;
    private TextView subjectSelectText;
    private TextView stateText;
    private XRecyclerView recyclerView;
    private final List<QuestionItemModel> questionList = new ArrayList<>();
    private QuestionListAdapter questionAdapter;
    private boolean highQuality = false;
    private EditText searchInput;
    private TextView searchButton;
    private String searchType;
    private LoadingView loadingView;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Incremented on each first-page load. Every request captures it, and its callbacks return
     * early if it has moved on. For example, initViews calls loadQuestions(0) and raises it to 1,
     * then onResume raises it to 2, so the answer to request 1 is dropped even if it arrives last.
     */
    private int listGeneration;
    /**
     * True from the start of a first-page load until that request answers or fails. onLoadMore
     * checks it so that no page is requested at the offset of a list that is about to be replaced.
     */
    private boolean firstPageLoading;
    /**
     * Opens the detail screen for a tapped question and records its id in selectedId first. Null
     * or empty ids are ignored.
     */
    private final QuestionListAdapter.OnQuestionActionListener itemClickListener = new QuestionListAdapter.OnQuestionActionListener() {
        @Override
        public void onQuestionClick(String questionId, int fromRecommend) {
            ALog.i("TAG123", "----3");
            if (!TextUtils.isEmpty(questionId)) {
                ALog.i("TAG123", "----4");
                selectedId = questionId;
                FaqQuestionDetail3Activity.start(FaqQuestionListMineActivity.this, questionId);
            }
        }
    };
    /**
     * Sent as the course parameter. Empty means no subject filter, and the subject popup sets it
     * by position.
     */
    String courseCode = "";
    /**
     * Sent as the status parameter. It starts as "waiting", the same value the status popup's last
     * entry sets, and empty means no status filter.
     */
    String statusFilter = "waiting";

    /**
     * Builds a new dropdown each time it opens: type 1 lists subjects and any other type lists
     * statuses. Picking an entry copies its text into the matching label, stores the code for that
     * position, reloads from offset 0 and closes the popup. The two filters are kept in separate
     * fields, so every request carries both the current subject and the current status.
     */
    private void showFilterPopup(View anchorView, int type) {

        popupView = View.inflate(this, R.layout.popup_item, null);
        // The width is 220 pixels, and the height follows the content.
        popupWindow = new PopupWindow(popupView, 220, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView recyclerView = popupView.findViewById(R.id.recy_subject);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<String> items = new ArrayList<>();
        if (type == 1) {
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
            items.add("全部问题");
            items.add("已解决");
            items.add("待解答");
            items.add("待采纳");
        }

        TextItemAdapter adapter = new TextItemAdapter(this, items);
        recyclerView.setAdapter(adapter);

        popupWindow.showAsDropDown(anchorView);
        adapter.setOnItemClickListener(new TextItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions follow the order in which items were added above, so position 0 of
                // either list clears its filter. An added entry needs a matching case here, or
                // tapping it only changes the label and closes the popup.
                if (type == 1) {
                    subjectSelectText.setText(items.get(position));
                    switch (position) {
                        case 0:
                            courseCode = "";
                            loadQuestions(0);
                            break;
                        case 1:
                            courseCode = "CN";
                            loadQuestions(0);
                            break;
                        case 2:
                            courseCode = "MA";
                            loadQuestions(0);
                            break;
                        case 3:
                            courseCode = "EN";
                            loadQuestions(0);
                            break;
                        case 4:
                            courseCode = "PH";
                            loadQuestions(0);
                            break;
                        case 5:
                            courseCode = "CH";
                            loadQuestions(0);
                            break;
                        case 6:
                            courseCode = "BI";
                            loadQuestions(0);
                            break;
                        case 7:
                            courseCode = "PO";
                            loadQuestions(0);
                            break;
                        case 8:
                            courseCode = "HI";
                            loadQuestions(0);
                            break;
                        case 9:
                            courseCode = "GE";
                            loadQuestions(0);
                            break;
                    }
                } else {
                    stateText.setText(items.get(position));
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
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Called after every answer or failure. An empty questionList shows the no-data state;
     * otherwise the list is shown, so a failed refresh keeps the earlier items visible.
     */
    private void updateLoadingState() {
        if (questionList.size() > 0) {
            loadingView.showContent();
        } else {
            loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
        }
    }

    /**
     * Binds the views, wires the filter, search and paging listeners, and attaches the adapter,
     * which shares questionList with the loading code. It also starts the first request, which
     * carries no word because searchType is set only after that call.
     */
    private void initViews() {
        LinearLayout layoutSearch = findViewById(R.id.line_search);
        searchInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.tv_search);
        ConstraintLayout layoutSubjectToChoose = findViewById(R.id.con_Subject_to_choose);
        subjectSelectLayout = findViewById(R.id.line_subject_select);
        subjectSelectText = findViewById(R.id.tv_subject_select);
        stateLayout = findViewById(R.id.line_state);
        stateText = findViewById(R.id.tv_state);
        recyclerView = findViewById(R.id.recycler_view);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setFailureOnClickListener(this::retryLoad);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        subjectSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(subjectSelectLayout, 1);
            }
        });
        stateLayout = findViewById(R.id.line_state);
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(stateLayout, 2);
            }
        });

        // Starts the first load and then sets searchType. From the next request on, the search box
        // text is sent as word, even when it is empty.
        if (searchInput.getText() != null) {
            loadQuestions(0);
            searchType = "Search";
        }

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only the keyboard's search action reloads and is reported as consumed; other
                // actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadQuestions(0);
                    searchType = "Search";
                    consumed = true;
                }
                return consumed;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuestions(0);
                searchType = "Search";
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadQuestions(0);
            }

            @Override
            public void onLoadMore() {
                // While a first page is still loading, the load-more indicator is closed at once
                // instead of requesting a page whose offset would be stale.
                if (firstPageLoading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                loadQuestions(questionList.size());
            }
        });
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        questionType = "my question";
        questionAdapter = new QuestionListAdapter(this, questionList, questionType, itemClickListener);
        recyclerView.setAdapter(questionAdapter);
    }

    /**
     * Ends whichever indicator started the request: offset 0 comes from a refresh, and any other
     * offset comes from load-more.
     */
    private void completeLoading(int offset) {
        if (offset == 0) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    /**
     * Bound to the loading view's failure state; a retry always restarts from the first page.
     */
    private void retryLoad(View v) {
        loadQuestions(0);
    }

    /**
     * 加载问题列表
     */
    private void loadQuestions(int offset) {
        //重新加载
        if (offset == 0) {
            recyclerView.reset();
            listGeneration++;
            firstPageLoading = true;
        }
        // Captured per request so the callbacks below can tell whether a newer first-page load has
        // started since.
        final int generation = listGeneration;

        // highQuality stays false in this class, so 0 is sent.
        int isHighQuality = highQuality ? 1 : 0;

        Map<String, String> query = new HashMap<>();
        query.put("offset", String.valueOf(offset));
        // The page size is fixed at 10, which matches the offset arithmetic in onLoadMore.
        query.put("limit", String.valueOf(10));
        query.put("highQuality", String.valueOf(isHighQuality));
        query.put("course", courseCode);
        query.put("status", statusFilter);

        // The word is the raw input text, and it is added only once searchType is "Search".
        if (searchInput.getText() != null) {
            if (searchType != null && searchType.equals("Search")) {
                query.put("word", searchInput.getText() + "");
            }
        }
        ApiClient.create(FaqApi.class).getMyQuestions(query)
                .enqueue(new Callback<QuestionsBean>() {
                    @Override
                    public void onFailure(Call<QuestionsBean> call, Throwable t) {
                        // A stale answer leaves the list, the indicators and firstPageLoading
                        // untouched, because a newer request owns them.
                        if (generation != listGeneration) {
                            return;
                        }
                        // A failure keeps whatever is already in questionList; only the indicator
                        // is closed and the state view refreshed.
                        if (offset == 0) {
                            firstPageLoading = false;
                        }
                        completeLoading(offset);
                        updateLoadingState();
                    }

                    @Override
                    public void onResponse(Call<QuestionsBean> call, Response<QuestionsBean> response) {
                        if (generation != listGeneration) {
                            return;
                        }
                        if (offset == 0) {
                            firstPageLoading = false;
                        }
                        if (response.isSuccessful()) {
                            QuestionsBean bean = response.body();

                            // A non-empty page at offset 0 replaces the list; at any other offset
                            // it is appended.
                            if (bean != null && bean.getItems() != null && bean.getItems().size() > 0) {
                                if (offset == 0) {
                                    recyclerView.refreshComplete();
                                    questionList.clear();
                                    questionAdapter.notifyDataSetChanged();
                                } else {
                                    recyclerView.loadMoreComplete();
                                }

                                for (QuestionItemBean item : bean.getItems()) {
                                    questionList.add(new QuestionItemModel(getResources(), item, 0));
                                }
                                if (questionAdapter != null) {
                                    questionAdapter.notifyDataSetChanged();
                                }

                                // Paging stops once the list holds at least the total. With a
                                // total of 23, pages bring the size to 10, 20 and then 23, at
                                // which point no-more is set and a toast is shown.
                                if (questionList.size() >= bean.getTotal()) {
                                    recyclerView.loadMoreComplete();
                                    if (recyclerView != null) {
                                        recyclerView.setNoMore(true);
                                        Toast.makeText(FaqQuestionListMineActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // An empty or missing page only ends the indicator. At offset 0
                                // the list is also emptied so the empty state appears, while a
                                // load-more keeps the items already held.
                                completeLoading(offset);
                                if (offset == 0) {
                                    questionList.clear();
                                    questionAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // A non-2xx answer only ends the indicator and leaves the list as it
                            // was.
                            completeLoading(offset);
                        }
                        updateLoadingState();
                    }
                });
    }

    /**
     * Starts this screen and stores type under the extra key "0".
     */
    public static void launch(Activity activity, String type) {
        Intent intent = new Intent(activity, FaqQuestionListMineActivity.class);
        intent.putExtra("0", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_question_list_mine);
        setTitleText("我的提问");
        initViews();
    }

    /**
     * Fetches the first page again each time the screen returns to the front; this also runs right
     * after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadQuestions(0);
    }
}
