/*
 * Shows recommended questions and learning resources for a question the user is about to post, and
 * records whether that solved their problem. onCreate reads the chapter, post data, log id and
 * preloaded lists from the intent and fills the question list, then fetches a first page of
 * resources and redraws both tabs through updateRecommendViews. The batch button pages through
 * more resources by cycling abilityIndex and, when there is a textbook id, offset, with bounded
 * retries. The solve button sends result 1 directly, while the no-solve button first creates the
 * question and then sends result 0 with the new id; when submitAnswer gets any response, this
 * screen and the posting screen finish. A timer started in onStop and cancelled in onResume adds
 * up elapsedSeconds, which is sent as the time field.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.api.ResourceApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.ResourceAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.FaqResource;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostResponse;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;

import com.google.gson.Gson;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for the solve, no-solve and batch buttons itself through onClick.
 */
public class SlpFaqRecommendQuestionActivity extends BaseActivity implements View.OnClickListener {
    private TextView noSolveButton;
    private TextView solveButton;
    private TextView batchButton;


    /**
     * Paging offset for resource searches, in steps of the page size 6; loadRecommendResources
     * raises it only when the chapter has a textbook id.
     */
    private int offset = 0;

    private RecyclerView resRecyclerView;

    private final List<FaqResource> resourceItems = new ArrayList<>();

    private ResourceAdapter resourceAdapter;

    /**
     * Ability values sent as the ability parameter, indexed by abilityIndex; the array length of 9
     * also caps batch retries.
     */
    private String[] abilities = {"A1", "A2", "A3", "B1", "B2", "B3", "C1", "C2", "C3"};

    /**
     * Index into abilities for the next resource request, kept in 0..8; loadResources leaves it
     * unchanged and loadRecommendResources moves it on after each request.
     */
    private int abilityIndex = 0;

    /**
     * Retries used by the current batch click; onClickBatch resets it to 0 and retries stop once
     * it reaches abilities.length.
     */
    private int batchAttempts = 0;

    private QuestionListAdapter questionAdapter;

    private RecyclerView questionRecyclerView;

    private final List<QuestionItemModel> questionItems = new ArrayList<>();

    private QuestionPostInfo postInfo;

    private RoleMaterialBean.ClassBookChapter chapter;

    private RadioButton resRadioButton;

    private RadioButton questionRadioButton;

    private RadioGroup radioGroup;

    private TextView topTipsView;

    private SlpFaqRecommendQuestionsBean recommendQuestions;

    private ResourceListBean resourceList;

    private String resourceId;

    private String watchResourceId;

    /**
     * Operation log id from the logid extra; it is set on each recommended question model and
     * passed to recordSameQuestionLog.
     */
    private long logId;

    private Timer timer;

    /**
     * Whole seconds counted by the handler while the screen was stopped, summed over every stop
     * since creation and never reset.
     */
    private int elapsedSeconds;

    /**
     * Sends the outcome to recordSameQuestionLog: result 1 with an empty question id from the
     * solve button, or result 0 with the id of the newly created question from postQuestion. The
     * current abilityIndex and elapsedSeconds go into the body, so the ability sent is the one
     * queued for the next resource request.
     */
    private void submitAnswer(long logId, String questionId, int result) {
        HashMap<String, String> body = new HashMap<>();
        body.put("result", String.valueOf(result));
        body.put("question_id", String.valueOf(questionId));
        body.put("chapter", chapter.getChapterId());
        body.put("chapter_knowledges", "");
        body.put("resource_match", String.valueOf(1));
        body.put("ability", abilities[abilityIndex]);
        body.put("resource_id", resourceId);
        body.put("watch_resource_id", watchResourceId);
        body.put("time", String.valueOf(elapsedSeconds));
        // onResponse runs for any HTTP reply, error statuses included, so every reply closes both
        // screens.
        ApiClient.createService(FaqApi.class)
                .recordSameQuestionLog(logId, body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure clears answered and re-enables both buttons so the
                        // user can choose again.
                        Toast.makeText(SlpFaqRecommendQuestionActivity.this, "\u95ee\u9898\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        answered = false;
                        setButtonsEnabled(true);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Both branches tell the posting screen to finish posting; only result 1,
                        // from the solve button, adds the confirmation toast.
                        if (result == 1) {
                            Toast.makeText(SlpFaqRecommendQuestionActivity.this, R.string.slp_faq_question_ok, Toast.LENGTH_SHORT).show();
                            FaqAskModifyQuestion2Activity.instance.finishPosting();
                        } else {
                            FaqAskModifyQuestion2Activity.instance.finishPosting();
                        }
                        finish();
                    }
                });
    }

    /**
     * Fetches the next batch of six resources. With a textbook id, offset grows by 6 before the
     * request (initial load 0, first click 6, second 12). Without one, offset stays put and only
     * the ability level changes between requests.
     */
    private void loadRecommendResources() {
        if (TextUtils.isEmpty(chapter.getTextbook_id())) {
            String ability = abilities[abilityIndex];
        } else {
            offset += 6;
        }
        HashMap<String, String> params = new HashMap<>();
        if (chapter.getCourse() != null) {
            params.put("course", chapter.getCourse());
        }

        if (chapter.getEdu_period() != null) {
            params.put("edu_period", chapter.getEdu_period());
        }
        params.put("exclude", String.valueOf(false));
        params.put("limit", String.valueOf(6));
        params.put("offset", String.valueOf(offset));
        params.put("no_course_type", "NONE");
        params.put("sort_type", "most_play");
        params.put("ability", abilities[abilityIndex]);
        if (chapter.getTextbook_id() != null) {
            params.put("textbook_id", chapter.getTextbook_id());
        }
        if (chapter.getChapterId() != null) {
            params.put("chapter_ids", chapter.getChapterId());
        }
        if (chapter.getKnowledgeId() != null) {
            params.put("knowledge", chapter.getKnowledgeId());
        }

        ApiClient
                .createResourceService(ResourceApi.class)
                .searchResourceList(params)
                .enqueue(new Callback<ResourceListBean>() {
                    @Override
                    public void onFailure(Call<ResourceListBean> call, Throwable t) {
                        // Retries immediately with the offset and ability level already advanced
                        // by the previous call, at most once per ability level for each batch click.
                        if (++batchAttempts < abilities.length) {
                            loadRecommendResources();
                        }
                        // Buttons come back only if no answer has been sent, so a late resource
                        // reply cannot reopen them after solve or no-solve.
                        setButtonsEnabled(!answered);
                    }

                    @Override
                    public void onResponse(Call<ResourceListBean> call, Response<ResourceListBean> response) {
                        if (response.isSuccessful()) {
                            // Only a non-empty page replaces the stored list and redraws; an empty
                            // one keeps what is shown.
                            ResourceListBean resourceList = response.body();
                            if (resourceList != null && resourceList.getItems() != null && resourceList.getItems().size() > 0) {
                                SlpFaqRecommendQuestionActivity.this.resourceList = resourceList;
                                updateRecommendViews(recommendQuestions, SlpFaqRecommendQuestionActivity.this.resourceList);
                            } else {
                                setButtonsEnabled(!answered);
                                if (TextUtils.isEmpty(chapter.getTextbook_id()) && ++batchAttempts < abilities.length) {
                                    // With no textbook id, an empty page is retried at once.
                                    // Because abilityIndex has already advanced, each retry asks
                                    // for the next ability level. This repeats until a non-empty
                                    // page arrives or every ability level has been tried once.
                                    loadRecommendResources();
                                } else {
                                    Toast.makeText(SlpFaqRecommendQuestionActivity.this, R.string.slp_faq_recommend_empty_res, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // An unsuccessful status is retried at once with the already advanced
                            // offset and ability, and this path does not count toward
                            // batchAttempts.
                            loadRecommendResources();
                            setButtonsEnabled(!answered);
                        }
                    }
                });
        // Cycle through the ability levels for the next request
        if (abilityIndex >= 8) {
            abilityIndex = 0;
        } else {
            abilityIndex += 1;
        }
    }

    /**
     * Reads the intent extras, binds the views and fills the question list from the preloaded
     * recommendations. chapter must be present, since the resource loaders and
     * updateRecommendViews read it without a null check.
     */
    private void initViews() {
        setTitleText("\u95ee\u7b54\u4e2d\u5fc3");
        // Casting to Long unboxes into the primitive field, so the logid extra is required here.
        logId = (Long) getIntent().getSerializableExtra("logid");
        postInfo = (QuestionPostInfo) getIntent().getSerializableExtra("post_question");
        chapter = (RoleMaterialBean.ClassBookChapter) getIntent().getSerializableExtra("chapter");
        resourceList = (ResourceListBean) getIntent().getSerializableExtra("recommed_res_list");
        recommendQuestions = (SlpFaqRecommendQuestionsBean) getIntent().getSerializableExtra("recommed_question_list");
        ViewStub stub = findViewById(R.id.title_view_stub);
        topTipsView = findViewById(R.id.slp_faq_top_tips);
        LinearLayout buttonLayout = findViewById(R.id.slp_ll_btn_solve);
        solveButton = findViewById(R.id.slp_faq_tv_solve);
        noSolveButton = findViewById(R.id.slp_faq_tv_no_solve);
        solveButton.setOnClickListener(this);
        noSolveButton.setOnClickListener(this);
        batchButton = findViewById(R.id.slp_faq_recommend_in_data);
        batchButton.setOnClickListener(this);

        radioGroup = findViewById(R.id.slp_faq_recommend_radio_group);
        // Picking the resource tab shows the resource grid and the batch button and hides the
        // questions; any other checked id does the reverse.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                questionRecyclerView.setVisibility(checkedId == R.id.slp_faq_recommend_res ? View.GONE : View.VISIBLE);
                resRecyclerView.setVisibility(checkedId == R.id.slp_faq_recommend_res ? View.VISIBLE : View.GONE);
                batchButton.setVisibility(checkedId == R.id.slp_faq_recommend_res ? View.VISIBLE : View.GONE);
            }
        });

        resRadioButton = findViewById(R.id.slp_faq_recommend_res);
        questionRadioButton = findViewById(R.id.slp_faq_recommend_question);


        resRecyclerView = findViewById(R.id.myRecyclerViewRes);
        resRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        resourceAdapter = new ResourceAdapter(this, resourceItems);
        resRecyclerView.setAdapter(resourceAdapter);

        questionRecyclerView = findViewById(R.id.myRecyclerView);
        questionRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // A click on a question opens its detail screen in recommend mode with the question id and
        // answer type.
        questionAdapter = new QuestionListAdapter(this, questionItems, "recommend", new QuestionListAdapter.OnQuestionActionListener() {
            @Override
            public void onQuestionClick(String questionId, int answerType) {
                FaqQuestionDetail3Activity.startFromRecommend((Activity) context2, questionId, answerType);
            }
        });
        questionRecyclerView.setAdapter(questionAdapter);
        if (recommendQuestions != null && recommendQuestions.questions != null && recommendQuestions.questions.size() > 0) {
            for (QuestionItemBean bean : recommendQuestions.questions) {
                // The answer type is the same for every item: 2 when sameExist is set, otherwise
                // 1.
                int answerType = recommendQuestions.sameExist ? 2 : 1;
                QuestionItemModel model = new QuestionItemModel(getResources(), bean, answerType);
                model.setLogId(logId);
                questionItems.add(model);
            }
            questionAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Initial resource load at the starting offset and ability. Every outcome redraws the tabs: a
     * failure or error status, or an empty page, falls back to the list passed in through the
     * intent.
     */
    private void loadResources() {
        HashMap<String, String> params = new HashMap<>();
        if (chapter.getCourse() != null) {
            params.put("course", chapter.getCourse());
        }
        if (chapter.getEdu_period() != null) {
            params.put("edu_period", chapter.getEdu_period());
        }
        params.put("exclude", String.valueOf(false));
        params.put("limit", String.valueOf(6));
        params.put("offset", String.valueOf(offset));
        params.put("no_course_type", "NONE");
        params.put("sort_type", "most_play");
        params.put("ability", abilities[abilityIndex]);
        if (chapter.getTextbook_id() != null) {
            params.put("textbook_id", chapter.getTextbook_id());
        }
        if (chapter.getChapterId() != null) {
            params.put("chapter_ids", chapter.getChapterId());
        }
        if (chapter.getKnowledgeId() != null) {
            params.put("knowledge", chapter.getKnowledgeId());
        }

        ApiClient
                .createResourceService(ResourceApi.class)
                .searchResourceList(params)
                .enqueue(new Callback<ResourceListBean>() {
                    @Override
                    public void onFailure(Call<ResourceListBean> call, Throwable t) {
                        updateRecommendViews(recommendQuestions, resourceList);
                    }

                    @Override
                    public void onResponse(Call<ResourceListBean> call, Response<ResourceListBean> response) {
                        if (response.isSuccessful()) {
                            ResourceListBean resourceList = response.body();
                            if (resourceList != null && resourceList.getItems() != null && resourceList.getItems().size() > 0) {
                                SlpFaqRecommendQuestionActivity.this.resourceList = resourceList;
                            }
                            updateRecommendViews(recommendQuestions, SlpFaqRecommendQuestionActivity.this.resourceList);
                        } else {
                            updateRecommendViews(recommendQuestions, resourceList);
                        }
                    }
                });
    }

    /**
     * Creates the question from the post info, with terminal fixed to App; on success the new
     * question id is passed to submitAnswer with result 0.
     */
    private void postQuestion(QuestionPostInfo post) {
        ALog.i("TAGattachments", "postQuestion: " + new Gson().toJson(post.getAttachments()));
        post.setOperationLogId(logId);
        HashMap<String, Object> body = new HashMap<>();
        body.put("title", post.getTitle());
        body.put("content", post.getContent());
        body.put("course", post.getCourse());
        body.put("target_range", post.getTarget_range());
        body.put("terminal", "App");
        body.put("attachments", post.getAttachments());

        ApiClient
                .createService(FaqApi.class)
                .createQuestion(body)
                .enqueue(new Callback<QuestionPostResponse>() {
                    @Override
                    public void onFailure(Call<QuestionPostResponse> call, Throwable t) {
                        Toast.makeText(SlpFaqRecommendQuestionActivity.this, "\u95ee\u9898\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        answered = false;
                        setButtonsEnabled(true);
                    }

                    @Override
                    public void onResponse(Call<QuestionPostResponse> call, Response<QuestionPostResponse> response) {
                        // A body is required because its question id feeds submitAnswer; this path
                        // does not finish the screen itself, submitAnswer's reply does.
                        if (response.isSuccessful() && response.body() != null) {
                            QuestionPostResponse questionPost = response.body();
                            Toast.makeText(SlpFaqRecommendQuestionActivity.this, R.string.slp_faq_post_question_ok_new, Toast.LENGTH_SHORT).show();
                            SlpFaqRecommendQuestionActivity.this.submitAnswer(SlpFaqRecommendQuestionActivity.this.logId, questionPost.getQuestionId(), 0);
                        } else {
                            Toast.makeText(SlpFaqRecommendQuestionActivity.this, "\u95ee\u9898\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @SuppressLint("StringFormatMatches")
    private void updateRecommendViews(SlpFaqRecommendQuestionsBean recommendQuestions, ResourceListBean resourceList) {
        // The adapter list is rebuilt only from a non-empty resource list; otherwise earlier items
        // stay in resourceItems.
        if (resourceList != null && resourceList.getItems() != null && resourceList.getItems().size() > 0) {
            resourceItems.clear();
            for (ResourceListBean.ResourceItemBean item : resourceList.getItems()) {
                FaqResource resource = new FaqResource(getResources(), item);
                resourceItems.add(resource);
                ALog.i("TAGmDataRes", "setViewModel: " + resource.getTitle() + resource.getSummary());
            }
            resourceAdapter.notifyDataSetChanged();
        }


        boolean hasQuestion, hasRes;

        if (recommendQuestions != null && recommendQuestions.getQuestions() != null && recommendQuestions.getQuestions().size() > 0) {
            hasQuestion = true;
        } else {
            hasQuestion = false;
        }

        if (resourceList != null && resourceList.getItems() != null && resourceList.getItems().size() > 0) {
            hasRes = true;
        } else {
            hasRes = false;
        }
        // The resource button is checked after the question button, so when both lists exist the
        // resource tab is the one left selected in the group.
        questionRecyclerView.setVisibility(hasQuestion ? View.VISIBLE : View.GONE);
        questionRadioButton.setChecked(hasQuestion ? true : false);
        questionRadioButton.setVisibility(hasQuestion ? View.VISIBLE : View.GONE);

        resRecyclerView.setVisibility(hasRes ? View.VISIBLE : View.GONE);
        resRadioButton.setChecked(hasRes ? true : false);
        resRadioButton.setVisibility(hasRes ? View.VISIBLE : View.GONE);
        batchButton.setVisibility(hasRes ? View.VISIBLE : View.GONE);
        // Without a knowledge name the generic tip is kept. With one, the text depends on the
        // lists: both present, questions only, or the resource tip, which also covers the case
        // where neither has items.
        String tips = getString(R.string.slp_faq_res_top_no_know_tips);
        if (!TextUtils.isEmpty(chapter.getKnowledgeName())) {
            if (hasQuestion && hasRes) {
                tips = String.format(getString(R.string.slp_faq_res_question_top_tips), chapter.getKnowledgeName());
            } else if (hasQuestion) {
                tips = String.format(getString(R.string.slp_faq_question_top_tips), chapter.getKnowledgeName());
            } else {
                tips = String.format(getString(R.string.slp_faq_res_top_tips), chapter.getKnowledgeName());
            }
        }
        topTipsView.setText(tips);
    }

    /**
     * When an answer was already sent, the posting screen is closed as well, so going back does
     * not land on it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (answered) {
            FaqAskModifyQuestion2Activity.instance.finish();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slp_faq_tv_solve:
                onClickSolve(v);
                break;
            case R.id.slp_faq_tv_no_solve:
                onClickNoSolve(v);
                break;
            case R.id.slp_faq_recommend_in_data:
                onClickBatch(v);
                break;
            default:
                break;
        }
    }

    /**
     * Each click starts a fresh retry budget of up to 9 attempts across ability levels.
     */
    public void onClickBatch(View view) {
        batchAttempts = 0;
        loadRecommendResources();
    }

    /**
     * Marks the screen answered and locks both buttons before creating the question;
     * postQuestion's network failure undoes both.
     */
    public void onClickNoSolve(View view) {
        answered = true;
        setButtonsEnabled(false);
        postQuestion(postInfo);

    }

    /**
     * Reports the problem as solved without creating a question, hence the empty question id.
     */
    public void onClickSolve(View view) {
        answered = true;
        setButtonsEnabled(false);
        submitAnswer(logId, "", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slp_faq_recommend_question);
        initViews();
        loadResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        // Returning to the screen stops counting; the seconds already counted are kept.
        super.onResume();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Count the seconds spent away from this screen
        try {
            // A daemon Timer's first tick comes after one second and then every second. Ticks go
            // through handler, so elapsedSeconds is changed only on the handler's thread; about 30
            // seconds away adds about 30.
            timer = new Timer(true);
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            };
            timer.schedule(timerTask, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default task; onStop assigns a new one before scheduling, so a task is never scheduled
     * twice.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };
    /**
     * Created without a Looper, so it uses the thread that builds the activity. Each message with
     * what 1 adds one second; other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int seconds = elapsedSeconds;
                    seconds++;
                    elapsedSeconds = seconds;
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Toggles only the solve and no-solve buttons; the batch button stays clickable.
     */
    public void setButtonsEnabled(boolean enabled) {
        solveButton.setEnabled(enabled);
        noSolveButton.setEnabled(enabled);
    }

    /**
     * True once solve or no-solve is pressed, until a network failure resets it; it keeps the
     * buttons disabled after resource replies and decides what back closes.
     */
    private boolean answered = false;
}
