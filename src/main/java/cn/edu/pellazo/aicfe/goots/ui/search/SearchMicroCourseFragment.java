/*
 * Fetches a page of recommended micro courses from the resources API and shows them in a vertical
 * list, or shows an empty-state panel instead. The factory methods store their inputs in the
 * arguments Bundle, and initViews reads them back and calls reloadCourses. reloadCourses resets
 * offset and calls requestCourses, which builds the query, records it in requestUrl and enqueues
 * an asynchronous call. That call's callback replaces the list contents and advances offset, so
 * later requests fetch the next page. onActivityResult can shift the ability and refetch from the
 * start, and item clicks hand the chosen resource, requestUrl and a play-record body to the detail
 * screen.
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.CourseAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.LogReporter;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* 搜索到知识点后显示知识点相关课程
* */
public class SearchMicroCourseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place on
     * each successful response, and item clicks index into it.
     */
    private List<GootsResourcesBean> resources = new ArrayList<>();
    private RecyclerView courseList;
    private CourseAdapter adapter;
    private TextView changeButton;
    private TextView recommendText;
    private RelativeLayout emptyLayout;
    private String keyword = "";
    /**
     * The knowledge code takes priority over the keyword; the callback can set it to null to fall
     * back to a keyword search, and nothing shown restores it afterwards.
     */
    private String knowledgeCode = "";  //根据知识点推荐视频
    private int pageSize = 3;   //每一页显示的资源个数，如果在页面显示3个推荐课程，那么调用接口时limit也需要传3.
    /**
     * Advanced by pageSize after each response with a positive total, so it goes 0, 3, 6 across
     * presses of the change button; reloadCourses and an ability change reset it to 0.
     */
    private int offset = 0;     //从0开始
    private Map<Integer, String> levelNames = new HashMap<>();
    private String ability = "";        //能力
    private String abilityLevel = "";   //能力等级
    private TextView coachButton;
    /**
     * Log URL built from the parameters of the latest request and passed to the detail screen when
     * an item is clicked.
     */
    private String requestUrl = "";
    /**
     * Used as the title part of the log URL; changing it only affects requests made afterwards.
     */
    private String searchTitle = "搜索知识点";  //搜索到的结果标题
    private String drawingId = "";
    private String questionPoint = "";

    /**
     * The argument keys here must match the keys read in initViews; the play-record body is tagged
     * "ai" for later use in onItemClick.
     */
    public static SearchMicroCourseFragment createForAbility(String knowledgeCode,
                                                             String ability,
                                                             String abilityLevel,
                                                             String keyword) {
        SearchMicroCourseFragment fragment = new SearchMicroCourseFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("ability", ability);
        args.putString("ability_level", abilityLevel);
        args.putString("knowledge_Code", knowledgeCode);
        args.putSerializable("play_record_body", new ResourcePlayRecordBody("ai"));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No keyword or ability is stored here, so if the knowledge code is empty, requestCourses
     * finds no query and shows the empty state.
     */
    public static SearchMicroCourseFragment createForQuestionPoint(String knowledgeCode,
                                                                   String drawingId,
                                                                   String questionPoint) {
        SearchMicroCourseFragment fragment = new SearchMicroCourseFragment();
        Bundle args = new Bundle();
        args.putString("knowledge_Code", knowledgeCode);
        args.putString("drawing_id", drawingId);
        args.putString("question_point", questionPoint);
        args.putSerializable("play_record_body", new ResourcePlayRecordBody("app_guide"));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the play-record body is stored, so the keyword and knowledge code read in initViews are
     * null and the first request shows the empty state without a network call.
     */
    public static SearchMicroCourseFragment createDefault() {
        Bundle args = new Bundle();
        SearchMicroCourseFragment fragment = new SearchMicroCourseFragment();
        args.putSerializable("play_record_body", new ResourcePlayRecordBody("ai"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_micro_course;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Maps level numbers 1 to 9 onto letter-digit codes, three per letter.
        levelNames.put(1, "a1");
        levelNames.put(2, "a2");
        levelNames.put(3, "a3");
        levelNames.put(4, "b1");
        levelNames.put(5, "b2");
        levelNames.put(6, "b3");
        levelNames.put(7, "c1");
        levelNames.put(8, "c2");
        levelNames.put(9, "c3");
    }

    @Override
    public void initViews() {
        courseList = rootView.findViewById(R.id.rv_course);
        changeButton = rootView.findViewById(R.id.tv_change);
        recommendText = rootView.findViewById(R.id.tv_all);
        emptyLayout = rootView.findViewById(R.id.rl_nothing);
        coachButton = rootView.findViewById(R.id.tv_to_coach);
        changeButton.setOnClickListener(this);
        coachButton.setOnClickListener(this);

        // The coach button and the call label appear only while the stored service-running flag is
        // set.
        if (AppPreferences.getInstance().isServiceRunning()) {
            coachButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_call).setVisibility(View.VISIBLE);
        } else {
            coachButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_call).setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseList.setLayoutManager(layoutManager);

        adapter = new CourseAdapter(getContext());
        adapter.setItemClickListener(itemClickListener);
        // The adapter must be bound before the arguments are read below, because the request
        // started there writes into this list and notifies the adapter.
        adapter.setData(resources);
        courseList.setAdapter(adapter);

        if (getArguments() != null) {
            try {
                // Keys missing from the Bundle come back as null and replace the "" defaults; the
                // later TextUtils.isEmpty checks treat null and "" alike.
                keyword = getArguments().getString("keyword");
                knowledgeCode = getArguments().getString("knowledge_Code");
                ability = getArguments().getString("ability");
                abilityLevel = getArguments().getString("ability_level");
                drawingId = getArguments().getString("drawing_id");
                questionPoint = getArguments().getString("question_point");
                // If anything above throws, the exception is printed and no request is made.
                reloadCourses();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setListeners() {

    }

    private void requestCourses() {
        Map<String, String> params = new HashMap<>();
        // Query choice: the knowledge code if present, otherwise the keyword; with neither, the
        // empty state is shown and no call is made.
        if (!TextUtils.isEmpty(knowledgeCode)) {
            params.put("knowledge", knowledgeCode);
        } else if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        } else {
            showEmptyState(false);
            return;
        }
        if (!TextUtils.isEmpty(ability)) {
            params.put("ability", ability);
        }
        if (!TextUtils.isEmpty(abilityLevel)) {
            params.put("ability_level", abilityLevel);
        }
        // limit equals pageSize, so one request fills exactly one page; offset is the index of the
        // first item wanted.
        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);
        params.put("edu_period", StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()));
        params.put("no_course_type", "NONE");
        params.put("origin", "master");
        if (!TextUtils.isEmpty(questionPoint)) {
            params.put("question_point", questionPoint);
        }
        // requestUrl is updated before the call is sent, so it reflects this request even if the
        // call fails.
        requestUrl = LogReporter.buildLogUrl(LogReporter.resourcesUrl, params, searchTitle);

        ApiClient.create(GootsApi.class)
                .getBnuResources(params)
                .enqueue(new Callback<GootsResourcesResult>() {
                    @Override
                    public void onFailure(Call<GootsResourcesResult> call, Throwable t) {
                        showEmptyState(false);
                    }

                    @Override
                    public void onResponse(Call<GootsResourcesResult> call,
                                                        Response<GootsResourcesResult> response) {
                        // Both a 2xx status and a non-null body are required; anything else, like
                        // a network failure, shows the "no recommendation" text.
                        if (response.body() != null && response.isSuccessful()) {
                            GootsResourcesResult result = response.body();
                            int total = result.getTotal();
                            // With a positive total, the list is refreshed. Otherwise, a
                            // first-page knowledge search retries by keyword. For example,
                            // knowledge "K" at offset 0 returning total 0 sets knowledgeCode to
                            // null and re-enters requestCourses. That call sends the keyword, or
                            // shows the empty state if there is none. Since knowledgeCode is now
                            // null, a second zero total falls to showEmptyState, so the retry
                            // happens once.
                            if (total <= 0) {
                                if (!TextUtils.isEmpty(knowledgeCode)) {
                                    if (offset == 0) {
                                        //按知识点没有推荐时，去掉知识点改用关键词重新搜索
                                        if (!TextUtils.isEmpty(knowledgeCode)) {
                                            knowledgeCode = null;
                                        }
                                        requestCourses();
                                    } else {
                                        showEmptyState(false);
                                    }
                                } else {
                                    showEmptyState(false);
                                }
                                return;
                            }
                            // Offset moves before the items are swapped in; for example, 0 becomes
                            // 3, so the next change-button press asks for items starting at index
                            // 3.
                            offset += pageSize;
                            resources.clear();
                            adapter.notifyDataSetChanged();
                            resources.addAll(result.getItems());
                            // A positive total with no items on this page shows the empty panel
                            // with the "recommend all" text (flag true) instead of the "no
                            // recommendation" text.
                            if (resources.size() <= 0) {
                                showEmptyState(true);
                                return;
                            } else {
                                // The only shown place where the empty panel is hidden again, so
                                // it stays visible until a later page has items.
                                emptyLayout.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            showEmptyState(false);
                        }
                    }
                });
    }

    /**
     * The null check lets callbacks arriving before views are bound do nothing; the flag only
     * selects which message the panel shows.
     */
    private void showEmptyState(boolean isUnAbilityMatched) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (isUnAbilityMatched) {
                recommendText.setText(R.string.micro_course_recommend_all);
            } else {
                recommendText.setText(R.string.micro_course_recommend_no);
            }
        }
    }

    public void setSearchTitle(String title) {
        this.searchTitle = title;
    }

    /**
     * Starts from the first page while keeping the current query fields, including a knowledge
     * code already cleared by the fallback.
     */
    public void reloadCourses() {
        offset = 0;
        requestCourses();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        // Only request code 10001 with RESULT_OK and a data Intent is handled.
        if (requestCode == 10001) {
            if (data == null) return;
            boolean isChanged = false;
            String selectedAbility = data.getStringExtra("ability_change");
            // An explicit selection counts only when both it and the current ability are non-empty
            // and they differ; otherwise the level extra may step the ability.
            if (!TextUtils.isEmpty(selectedAbility) && !TextUtils.isEmpty(ability)
                    && !TextUtils.equals(selectedAbility, ability)) {
                isChanged = true;
                ability = selectedAbility;
            } else if (!TextUtils.isEmpty(ability)) {
                // The level extra defaults to 0 when absent, which changes nothing. A value of -1
                // steps the leading letter down and 1 steps it up. For example, "B2" with 1
                // becomes just "C". "A" cannot step down and "C" cannot step up, so those cases
                // leave isChanged false.
                int level = data.getIntExtra("micro_course_level", 0);
                if (level == -1) {
                    if (ability.startsWith("B")) {
                        ability = "A";
                        isChanged = true;
                    } else if (ability.startsWith("C")) {
                        ability = "B";
                        isChanged= true;
                    }
                } else if (level == 1) {
                    if (ability.startsWith("A")) {
                        ability = "B";
                        isChanged = true;
                    } else if (ability.startsWith("B")) {
                        ability = "C";
                        isChanged= true;
                    }
                }
            }

            // A changed ability restarts paging from offset 0 with the new ability in the query.
            if (isChanged) {
                offset = 0;
                requestCourses();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The change button requests the page at the current offset without resetting it, so each
        // press shows the next three items.
        if (id == R.id.tv_change) {
            requestCourses();
        } else if (id == R.id.tv_to_coach) {
            //返回Coach页
            Intent intent = getActivity().getIntent();
            // Reuses the extras of the Intent that started the hosting activity, adds the to_coach
            // flag, and returns them as the activity result before finishing.
            Bundle bundle = intent.getExtras();
            bundle.putBoolean("to_coach", true);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Initialized as a field, so it exists before initViews registers it with the adapter.
     */
    CourseAdapter.ItemClickListener itemClickListener = new CourseAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            try {
                Bundle arguments = getArguments();
                ResourcePlayRecordBody body;
                if (arguments != null) {
                    // Uses the body stored by the factory method ("ai" or "app_guide"); a body
                    // tagged "hss" is created only when the fragment has no arguments.
                    body = (ResourcePlayRecordBody) arguments.getSerializable("play_record_body");
                } else {
                    body = new ResourcePlayRecordBody("hss");
                }
                // Passes the clicked resource with requestUrl and drawingId; exceptions are
                // printed and the click is ignored.
                ActivityNavigator.openMicroCourseDetailForConference(getActivity(),
                        resources.get(position),
                        true,
                        requestUrl,
                        drawingId,
                        body
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
