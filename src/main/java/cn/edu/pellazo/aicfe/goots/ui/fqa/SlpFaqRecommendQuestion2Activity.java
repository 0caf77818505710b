/*
 * Shows recommendations for a question the user is about to post and records whether they solved
 * it without posting. onCreate reads the draft, chapter, log id and any lists from the intent,
 * then requests recommended resources: success builds tabs from the available data, while an HTTP
 * error or failure posts the question at once. Solved sends result 1 for the log; not solved
 * creates the question, then sends result 0 with its id. A Timer started in onStop and cancelled
 * in onResume counts seconds away, reported as time.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.TabEntity;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.api.ResourceApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostResponse;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqRecommendQuestionLearningIntentionFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqRecommendQuestionResourceFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqRecommendQuestionSimilarityFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqRecommendQuestionSolveFragment;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.view.BaseFragmentPagerAdapter;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SlpFaqRecommendQuestion2Activity extends BaseActivity {

    private TextView solveView;
    private TextView notSolveView;

    private CommonTabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * Starts as the intent's list and is replaced only by a non-empty search result.
     */
    private ResourceListBean resourceList;

    private SlpFaqRecommendQuestionsBean similarQuestions;

    //tab标题
    private String[] tabTitles;

    /**
     * Only created when setupTabs adds the resource tab; loadMoreResources pushes its results into
     * this fragment.
     */
    private FaqRecommendQuestionResourceFragment resourceFragment;

    private BaseFragmentPagerAdapter<BaseFragment> pagerAdapter;

    private String resourceId;

    private QuestionPostInfo postInfo;

    /**
     * Operation log id from the intent; sent with every solve result and stored on the draft
     * before posting.
     */
    private long logId;

    private Timer timer;

    private String watchResourceId;

    /**
     * Nine levels; abilityIndex must stay within 0..8 because every lookup indexes this array
     * directly.
     */
    private String[] abilityLevels = {"A1", "A2", "A3", "B1", "B2", "B3", "C1", "C2", "C3"};

    private int abilityIndex = 0;

    private RoleMaterialBean.ClassBookChapter chapter;

    /**
     * Paging offset for resource searches, advanced in steps of the page size 6.
     */
    private int offset = 0;

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Seconds counted while the screen is stopped. It is never reset, so repeated trips away add
     * up.
     */
    private int elapsedSeconds;

    /**
     * Set by either button; makes back also finish the ask screen's instance.
     */
    private boolean answered = false;

    /**
     * This initial task is never scheduled: onStop replaces it with a fresh one each time, since a
     * TimerTask can only be scheduled once.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            timerHandler.sendMessage(message);
        }
    };

    /**
     * A Handler built without a looper binds to the thread creating the activity, so increments
     * happen there rather than on the timer thread.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                elapsedSeconds += 1;
            }
        }
    };

    /**
     * questionId is empty for a solved report and the newly created question's id for an unsolved
     * one.
     */
    private void postSolveResult(long logId, String questionId, int result) {
        HashMap<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(result));
        params.put("question_id", String.valueOf(questionId));
        // chapter is dereferenced here, so the intent must carry a chapter extra.
        params.put("chapter", chapter.getChapterId());
        params.put("chapter_knowledges", "");
        params.put("resource_match", String.valueOf(1));
        params.put("ability", abilityLevels[abilityIndex]);
        params.put("resource_id", resourceId);
        params.put("watch_resource_id", watchResourceId);
        params.put("time", String.valueOf(elapsedSeconds));

        ApiClient.createFaqService(FaqApi.class)
                .recordSameQuestionLog(logId, params)
                .enqueue(new Callback<ResponseBody>(){
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // On an HTTP error the buttons are re-enabled for a retry and the screen
                        // stays open.
                        if (!response.isSuccessful()) {
                            Toast.makeText(SlpFaqRecommendQuestion2Activity.this, "提交失败", Toast.LENGTH_SHORT).show();
                            setButtonsEnabled(true);
                            return;
                        }
                        // Both outcomes end the posting flow in the ask screen; only a solved
                        // report shows the success toast.
                        if (result == 1) {
                            Toast.makeText(SlpFaqRecommendQuestion2Activity.this, R.string.slp_faq_question_ok, Toast.LENGTH_SHORT).show();

                            FaqAskModifyQuestion2Activity.instance.finishPosting();
                        } else {
                            FaqAskModifyQuestion2Activity.instance.finishPosting();
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        Toast.makeText(SlpFaqRecommendQuestion2Activity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        setButtonsEnabled(true);
                    }
                });

    }

    private void setupTabs() {
        List<String> titles = new ArrayList<>();
        // Tabs are added in a fixed order: learning intention and solving approach only for course
        // HI, resources and similar questions only when non-empty. Titles and fragments are
        // appended together, so page i always matches title i.
        if (postInfo != null && postInfo.getCourse() != null && postInfo.getCourse().equals("HI")) {
            titles.add("学习意图");
            String knowlegeId = "";
            if(chapter !=null && !TextUtils.isEmpty(chapter.getKnowledgeId())){
                knowlegeId = chapter.getKnowledgeId();
            }
            fragments.add(FaqRecommendQuestionLearningIntentionFragment.newInstance(postInfo.getCourse(), knowlegeId));
        }
        if (resourceList != null && resourceList.getItems() != null && resourceList.getItems().size() > 0) {
            titles.add("推荐资源");
            resourceFragment = FaqRecommendQuestionResourceFragment.newInstance(resourceList);
            fragments.add(resourceFragment);
        }

        if(similarQuestions != null && similarQuestions.getQuestions()!=null && similarQuestions.getQuestions().size()>0){
            titles.add("相似问题");
            fragments.add(FaqRecommendQuestionSimilarityFragment.newInstance(similarQuestions, logId, buildTopTip()));
        }

        if (postInfo != null && postInfo.getCourse() != null && postInfo.getCourse().equals("HI")) {
            titles.add("解题思路");
            fragments.add(FaqRecommendQuestionSolveFragment.newInstance(postInfo));
        }

        // With no data for any tab the pager gets no adapter and the listeners are not attached.
        if (titles.isEmpty()) {
            return;
        }
        tabTitles = new String[titles.size()];
        tabTitles = titles.toArray(tabTitles);
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i]));
        }

        tabLayout.setTabData(tabEntities);
        // Width is the selected title's character count times the text size, converted to dp; a
        // four-character title at size 14 gives px2dp(56).
        tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabTitles[tabLayout.getCurrentTab()].length() * tabLayout.getTextsize()));

        pagerAdapter = new BaseFragmentPagerAdapter<BaseFragment>(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        //监听事件
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Each listener syncs the other control and recomputes the indicator width for the
                // new title.
                viewPager.setCurrentItem(position);
                tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabTitles[position].length() * tabLayout.getTextsize()));
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes the pager.
                tabLayout.setCurrentTab(position);
                tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabTitles[position].length() * tabLayout.getTextsize()));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @NonNull
    private String buildTopTip() {
        String topTips = "";
        boolean hasSimilarity = false;
        if(similarQuestions!=null && similarQuestions.getQuestions()!=null && similarQuestions.getQuestions().size()>0){
            hasSimilarity = true;
        }
        boolean hasResources = false;
        if (resourceList != null  && resourceList.getItems()!=null && resourceList.getItems().size()>0) {
            hasResources = true;
        }

        // Default wording when the chapter has no knowledge name.
        topTips = getString(R.string.slp_faq_res_top_no_know_tips);
        // With a knowledge name, both lists non-empty picks the combined tip, only similar
        // questions picks the question tip, and anything else, including neither, picks the
        // resource tip.
        if (!TextUtils.isEmpty(chapter.getKnowledgeName())) {
            if(hasSimilarity && hasResources){
                topTips = String.format(getString(R.string.slp_faq_res_question_top_tips), chapter.getKnowledgeName());
            }else if(hasSimilarity){
                topTips = String.format(getString(R.string.slp_faq_question_top_tips), chapter.getKnowledgeName());
            }else{
                topTips = String.format(getString(R.string.slp_faq_res_top_tips), chapter.getKnowledgeName());
            }
        }
        return topTips;
    }

    private void initData() {
        setTitleText("问答中心");

        // The Serializable is unboxed to long, so a missing logid extra throws here; callers must
        // always supply it.
        logId = (long) getIntent().getSerializableExtra("logid");
        postInfo = (QuestionPostInfo) getIntent().getSerializableExtra("post_question");

        chapter = (RoleMaterialBean.ClassBookChapter) getIntent().getSerializableExtra("chapter");
        resourceList = (ResourceListBean) getIntent().getSerializableExtra("recommed_res_list");
        similarQuestions = (SlpFaqRecommendQuestionsBean) getIntent().getSerializableExtra("recommed_question_list");

        tabLayout = findViewById(R.id.ctl);
        viewPager = findViewById(R.id.view_pager);

        solveView = findViewById(R.id.tv_solve);
        notSolveView = findViewById(R.id.tv_not_solve);

        // Both buttons share one listener that dispatches on view id.
        solveView.setOnClickListener(clickListener);
        notSolveView.setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener =(v)->{
            onButtonClick(v);
    };

    private void onButtonClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_solve: {
                onClickSolve(v);
            }
            break;
            case R.id.tv_not_solve: {
                onClickNoSolve(v);
            }
            break;
        }
    }

    /**
     * First page: offset 0 and ability A1 at startup, limit 6, sorted by most played; optional
     * chapter fields are sent only when present.
     */
    private void loadRecommendResources() {
        HashMap<String, String> param = new HashMap<>();
        if (chapter.getCourse() != null) {
            param.put("course", chapter.getCourse());
        }
        if (chapter.getEdu_period() != null) {
            param.put("edu_period", chapter.getEdu_period());
        }
        param.put("exclude", String.valueOf(false));
        param.put("limit", String.valueOf(6));
        param.put("offset", String.valueOf(offset));
        param.put("no_course_type", "NONE");
        param.put("sort_type", "most_play");
        param.put("ability", abilityLevels[abilityIndex]);

        if (chapter.getTextbook_id() != null) {
            param.put("textbook_id", chapter.getTextbook_id());
        }
        if (chapter.getChapterId() != null) {
            param.put("chapter_ids", chapter.getChapterId());
        }
        if (chapter.getKnowledgeId() != null) {
            param.put("knowledge", chapter.getKnowledgeId());
        }

        ApiClient.createResourceService(ResourceApi.class).searchResourceList(param)
                .enqueue(new Callback<ResourceListBean>() {
                    @Override
                    public void onResponse(Call<ResourceListBean> call, Response<ResourceListBean> response) {
                        if (response.isSuccessful()) {
                            ResourceListBean resourceListBean = response.body();
                            // An empty result keeps the intent's list, so tabs still show whatever
                            // was passed in.
                            if (resourceListBean != null && resourceListBean.getItems() != null && resourceListBean.getItems().size() > 0) {
                                resourceList = resourceListBean;
                            }
                            setupTabs();
                        } else {
                            // On an HTTP error or network failure the recommendations are skipped
                            // and the question is posted immediately, without any button press.
                            postQuestion(postInfo);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResourceListBean> call, Throwable throwable) {

                        postQuestion(postInfo);

                    }
                });
    }

    private void postQuestion(QuestionPostInfo postInfo) {

        // Logs the attachments as JSON before they are sent.
        ALog.i("TAGattachments", "postQuestion: " + new Gson().toJson(postInfo.getAttachments()));

        // Stores the log id on the draft; the request body below is built from the draft's other
        // fields.
        postInfo.setOperationLogId(logId);

        Map<String, Object> params = new HashMap<>();
        params.put("title", postInfo.getTitle());
        params.put("content", postInfo.getContent());
        params.put("course", postInfo.getCourse());
        params.put("target_range", postInfo.getTarget_range());
        params.put("terminal", "App");
        params.put("attachments", postInfo.getAttachments());

        ApiClient.createFaqService(FaqApi.class)
                .createQuestion(params)
                .enqueue(new Callback<QuestionPostResponse>() {
                    @Override
                    public void onResponse(Call<QuestionPostResponse> call, Response<QuestionPostResponse> response) {
                        if(response.isSuccessful() && response.body()!=null){
                            QuestionPostResponse data = response.body();
                            Toast.makeText(SlpFaqRecommendQuestion2Activity.this, R.string.slp_faq_post_question_ok_new, Toast.LENGTH_SHORT).show();

                            // The created question is then reported as unsolved (0) against the
                            // log, and that call finishes the flow.
                            postSolveResult(logId, data.getQuestionId(), 0);

                        }else{
                            Toast.makeText(SlpFaqRecommendQuestion2Activity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
                            // Re-enabling lets the user press a button again after a failed post.
                            setButtonsEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<QuestionPostResponse> call, Throwable throwable) {
                        Toast.makeText(SlpFaqRecommendQuestion2Activity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
                        setButtonsEnabled(true);

                    }
                });
    }

    /**
     * Toggled off while requests are in flight and back on after failures.
     */
    public void setButtonsEnabled(boolean enabled) {
        solveView.setEnabled(enabled);
        notSolveView.setEnabled(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slp_faq_recommend_question2);
        initData();
        // initData must run first, since the request reads chapter.
        loadRecommendResources();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When answered, the ask screen's static instance is finished as well.
        if (answered) {
            FaqAskModifyQuestion2Activity.instance.finish();
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick thread so no message reaches the handler after destruction.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back stops counting but keeps the seconds already counted.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1);
            }
        };
        try {
            // Daemon timer thread: first tick after 1 s, then every 1 s, each posting message 1 to
            // timerHandler.
            timer = new Timer(true);
            timer.schedule(timerTask, 1000, 1000); //延时1000ms后执行，1000ms执行一次
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickNoSolve(View view) {
        answered = true;
        // Disabled until the requests finish or fail, so a second press cannot send a duplicate
        // report.
        setButtonsEnabled(false);
        postQuestion(postInfo);
    }

    public void onClickSolve(View view) {
        answered = true;
        // Reports solved with no question id, since nothing is posted.
        setButtonsEnabled(false);
        postSolveResult(logId, "", 1);
    }

    public void loadMoreResources() {

        // Without a textbook id the offset stays put and only the ability level changes between
        // calls; with one the page moves by 6, giving offsets 6, 12, 18.
        if (TextUtils.isEmpty(chapter.getTextbook_id())) {
            String ability = abilityLevels[abilityIndex];
        } else {
            offset += 6;
        }

        HashMap<String, String> param = new HashMap<>();
        if (chapter.getCourse() != null) {
            param.put("course", chapter.getCourse());
        }
        if (chapter.getEdu_period() != null) {
            param.put("edu_period", chapter.getEdu_period());
        }
        param.put("exclude", String.valueOf(false));
        param.put("limit", String.valueOf(6));
        param.put("offset", String.valueOf(offset));
        param.put("no_course_type", "NONE");
        param.put("sort_type", "most_play");
        param.put("ability", abilityLevels[abilityIndex]);

        if (chapter.getTextbook_id() != null) {
            param.put("textbook_id", chapter.getTextbook_id());
        }
        if (chapter.getChapterId() != null) {
            param.put("chapter_ids", chapter.getChapterId());
        }
        if (chapter.getKnowledgeId() != null) {
            param.put("knowledge", chapter.getKnowledgeId());
        }

        ApiClient.createResourceService(ResourceApi.class).searchResourceList(param)
                .enqueue(new Callback<ResourceListBean>() {
                    @Override
                    public void onResponse(Call<ResourceListBean> call, Response<ResourceListBean> response) {
                        if (response.isSuccessful()) {
                            ResourceListBean resourceListBean = response.body();
                            // Non-empty results replace the list and rebind the fragment; an empty
                            // result, HTTP error or failure sets the fragment's loading state
                            // instead.
                            if (resourceListBean != null && resourceListBean.getItems() != null && resourceListBean.getItems().size() > 0) {
                                resourceList = resourceListBean;
                                resourceFragment.bindResources(resourceList);
                            } else {
                                resourceFragment.showLoading();
                            }
                        } else {
                            resourceFragment.showLoading();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResourceListBean> call, Throwable throwable) {
                        resourceFragment.showLoading();
                    }
                });

        // The index advances after the request is built, so this call used the old level; index 8
        // (C3) wraps back to 0 (A1).
        if (abilityIndex >= 8) {
            abilityIndex = 0;
        } else {
            abilityIndex++;
        }
    }
}
