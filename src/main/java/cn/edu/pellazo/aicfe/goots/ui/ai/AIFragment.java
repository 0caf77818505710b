/*
 * Shows an AI tab with a search entry, a two-column grid of recommended videos and a
 * speech-recognizer area. initView wires the views and fills the shared resources list with two
 * empty placeholder beans. It then calls loadRecommendations, whose Retrofit callback replaces
 * those placeholders with server items; grid clicks read the same list by position. A typed search
 * (keyboard search action) and startSearch both open AISearch3Activity with the keyword. Each
 * onResume asks BadgeUtils for a new "resource" badge, and initView asks for microphone permission
 * when it is not yet granted.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.CourseAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.SearchVoiceCallbacks;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeUserBean;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.ResourceApi;
import cn.edu.pellazo.aicfe.goots.ui.mine.BadgeUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.ClearEditText;
import cn.edu.pellazo.aicfe.goots.view.SpeechRecognizerLayout;

import com.permissionx.guolindev.request.PermissionBuilder;

import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the closed layout and the "more" text, the CourseAdapter item
 * listener, the SearchVoiceCallbacks search listener and the SpeechRecognizerLayout listener; the
 * speech callbacks onCancel and onKnowledgeInfo have empty bodies.
 */
public class AIFragment extends BaseFragment implements View.OnClickListener,
        CourseAdapter.ItemClickListener, SearchVoiceCallbacks.SearchListener, SpeechRecognizerLayout.SpeechListener {

    private RelativeLayout closedLayout, recognizerLayout;
    private TextView searchText, moreText, recommendText;
    private RecyclerView recommendList;
    private SpeechRecognizerLayout speechLayout;
    private ClearEditText searchEditText;

    /**
     * Given to the adapter through setData in initView; loadRecommendations refills it and
     * onItemClick indexes into it with the adapter position.
     */
    private List<GootsResourcesBean> resources = new ArrayList<>();
    private CourseAdapter adapter;

    /**
     * 搜索框事件监听回调
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled. Returning false for other actions, or when the
        // trimmed text is empty (for example "   " trims to ""), leaves the key to default editor
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyWord = searchEditText.getText().toString().trim();
            if (TextUtils.isEmpty(keyWord)) {
                return false;
            }
            startSearch(keyWord);
            return true;
        }
        return false;
    }

    @Override
    public void startSearch(String keyword) {
        // Null or empty keywords are dropped here too, because this is also called through the
        // SearchVoiceCallbacks listener and not only from onEditorAction.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        AISearch3Activity.start(getActivity(), keyword);
    }

    public void loadRecommendations() {
        // Asks for the first page of two items (offset 0, limit 2), sorted for index
        // recommendation, video only, with the education period derived from the stored grade; two
        // items fill the two grid columns.
        Map<String, String> params = new HashMap<>();
        params.put("limit", "2");
        params.put("offset", "0");
        params.put("sort_type", "index_recommend");
        params.put("edu_period", StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()));
        params.put("asset_type", "video");
        ApiClient.create(ResourceApi.class).searchResources(params).enqueue(new Callback<GootsResourcesResult>() {
            @Override
            public void onFailure(Call<GootsResourcesResult> call, Throwable t) {
                // On a network failure the whole grid is hidden, including the placeholder cells.
                recommendList.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<GootsResourcesResult> call, Response<GootsResourcesResult> response) {
                if (response.body() == null || !response.isSuccessful()) {
                    recommendList.setVisibility(View.GONE);
                    return;
                }
                GootsResourcesResult result = response.body();
                // A null item list or a total of zero or less counts as "nothing to recommend" and
                // also hides the grid.
                if (result.getItems() == null || result.getTotal() <= 0) {
                    recommendList.setVisibility(View.GONE);
                    return;
                }
                // Clearing first removes the two placeholder beans, so only the fetched items stay
                // in the list.
                resources.clear();
                adapter.notifyDataSetChanged();
                resources.addAll(result.getItems());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the adapter and indexes the resources list directly; "ai" is
        // passed as the play-record source.
        ActivityNavigator.openMicroCourseDetail(getActivity(), resources.get(position), false, "", new ResourcePlayRecordBody("ai"));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    if (data != null) {
                        data.getBooleanExtra("micro_course_watched", false);
                    }
                    break;
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onClick(View view) {
        // Only the two views registered in initView reach this switch: rl_closed opens
        // MicroCourseActivity on its "to_search" page, and tv_more opens it on its default page.
        switch (view.getId()) {
            case R.id.rl_closed:
                MicroCourseActivity.startWithPage(getActivity(), "to_search");
                break;
            case R.id.tv_more:
                MicroCourseActivity.start(getActivity());
                break;
        }
    }


    @Override
    public void onCancel() {

    }


    @Override
    public void onKnowledgeInfo(KnowledgeInfo info) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a badge earned while away from this tab shows on return.
        // Only a non-null badge leads to the detail fetch, and the dialog is shown through the
        // host activity cast to MainActivity.
        BadgeUtils.fetchNewBadge(context, "resource", new BadgeUtils.OnNewBadgeListener() {
            @Override
            public void onNewBadge(BadgeUserBean badge) {
                if (badge != null)
                    BadgeUtils.fetchBadgeDetail(context, badge, (BadgeBean badgeBean, BadgeBean levelBean) -> ((MainActivity) activity).showBadgeDialog(activity, badgeBean, levelBean));
            }

            @Override
            public void onNoNewBadge() {

            }
        });
    }

    @Override
    public void initView() {
        ViewUtils2.setupToolbar(getActivity(), rootView, R.id.rl_top);
        this.closedLayout = this.rootView.findViewById(R.id.rl_closed);
        this.searchText = this.rootView.findViewById(R.id.tv_search);
        this.searchText.setText(R.string.micro_course_search_hint);
        this.moreText = this.rootView.findViewById(R.id.tv_more);
        this.recommendList = this.rootView.findViewById(R.id.rv_recommend);
        this.speechLayout = super.rootView.findViewById(R.id.speech_layout);
        this.recognizerLayout = this.rootView.findViewById(R.id.rl_recognizer);
        this.recommendText = this.rootView.findViewById(R.id.tv_recommend);//为你推荐
        this.searchEditText = this.rootView.findViewById(R.id.et_edit);
        this.closedLayout.setOnClickListener(this);
        this.moreText.setOnClickListener(this);

        // Two columns, matching the limit of two in loadRecommendations.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        this.recommendList.setLayoutManager(manager);
        this.recommendList.setNestedScrollingEnabled(false);
        this.adapter = new CourseAdapter(getContext());
        // Two empty beans give the grid two cells before the network result arrives; a successful
        // load clears them.
        resources.add(new GootsResourcesBean());
        resources.add(new GootsResourcesBean());
        this.adapter.setData(resources);
        this.adapter.setItemClickListener(this);
        // Each cell is the screen width minus 50dp, halved. For example, on a 1080px screen where
        // 50dp is 150px, (1080 - 150) / 2 = 465px.
        this.adapter.setItemWidth((ViewUtils2.getScreenWidth(getActivity()) - DensityUtils.dp2px(50.0F)) / 2);

        recommendList.setAdapter(this.adapter);
        // Called after setAdapter so that the callback's notifyDataSetChanged reaches an adapter
        // that is already attached.
        loadRecommendations();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        speechLayout.setListener(this);

        recommendList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the code below runs only after the first
                // layout pass, when getBottom returns real positions.
                recommendList.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                speechLayout.setMicMarginBottom(recognizerLayout.getBottom());

                // The label grows only when the mic offset for the recognizer's bottom is over
                // 10dp. For example, a 40px label with a 60px offset gets a height of 100px.
                if ((int) speechLayout.getMicOffset(
                        recognizerLayout.getBottom()) > DensityUtils.dp2px(10.0F)) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recommendText.getLayoutParams();
                    layoutParams.height = (int) (recommendText.getHeight() + speechLayout.getMicOffset(recognizerLayout.getBottom()));
                    recommendText.setLayoutParams(layoutParams);
                }
            }
        });

        // The request is made only when RECORD_AUDIO is missing. The reason dialog appears before
        // the system prompt, and a toast follows if any permission stays denied. Any exception
        // here, including from casting context to FragmentActivity, is caught so view setup
        // carries on.
        try {
            if (!PermissionX.isGranted(context, Manifest.permission.RECORD_AUDIO)) {
                PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) context).permissions(Manifest.permission.RECORD_AUDIO);
                permissionBuilder.explainReasonBeforeRequest();
                permissionBuilder.onExplainRequestReason((scope, deniedList) -> {
                    scope.showRequestReasonDialog(deniedList, "为更好的进行直播间互动，好双师需要您开启以下权限", "我知道了");
                });
                permissionBuilder.request((allGranted, grantedList, deniedList) -> {
                    if (!allGranted) {
                        ToastHelper.showToastText("好双师需要您在设置-应用管理-好双师-权限中开启麦克风权限。");
                    }
                });
            }
        } catch (Exception e) {

        }
        // Setting the search action makes the keyboard show a search key, whose press is routed
        // into onEditorAction.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_ai;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {

    }

    @Override
    public void onLoadData() {

    }
}
