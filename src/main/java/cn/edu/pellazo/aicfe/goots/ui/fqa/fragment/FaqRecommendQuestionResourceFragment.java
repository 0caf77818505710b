/*
 * Shows recommended resources as a two-column grid with a refresh link. newInstance stores a
 * ResourceListBean in the arguments, initData reads it back, and initViews builds the grid and
 * binds it through bindResources. bindResources is public, so the items can also be replaced after
 * the views exist. Tapping the refresh text asks the host activity to load more resources.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFaqRecommendQuestion2Activity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.ResourceAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.FaqResource;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.List;

public class FaqRecommendQuestionResourceFragment extends BaseFragment {

    private ResourceListBean resourceBean;
    private TextView refreshText;
    private RecyclerView recyclerView;
    private ResourceAdapter adapter;
    private LoadingView loadingView;
    /**
     * Backing list handed to ResourceAdapter; it is cleared and refilled in place so the adapter
     * keeps the same list.
     */
    private final List<FaqResource> resourceItems = new ArrayList<>();

    public static FaqRecommendQuestionResourceFragment newInstance(ResourceListBean resourceBean) {
        FaqRecommendQuestionResourceFragment fragment = new FaqRecommendQuestionResourceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mFaqRecommendResBean", resourceBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host must be SlpFaqRecommendQuestion2Activity, or the cast throws ClassCastException.
     */
    private void onRefreshClick(View v) {
        ((SlpFaqRecommendQuestion2Activity) activity).loadMoreResources();
    }

    public void showLoading() {
        // loadingView is only assigned in initViews, so a call before the views exist does
        // nothing.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showState(LoadingView.STATE_EMPTY);
        }
    }

    /**
     * A null bean, null items or an empty list still replaces the stored bean but leaves the shown
     * items unchanged. A non-empty list replaces them, so this must run after initViews has
     * created the adapter.
     */
    public void bindResources(ResourceListBean bean) {
        this.resourceBean = bean;
        if (resourceBean != null && resourceBean.getItems() != null && resourceBean.getItems().size() > 0) {
            resourceItems.clear();
            for (ResourceListBean.ResourceItemBean item : resourceBean.getItems()) {
                // Each item is wrapped in a FaqResource built with the fragment's resources, which
                // requires the fragment to be attached.
                FaqResource viewModel = new FaqResource(getResources(), item);
                resourceItems.add(viewModel);
                ALog.i("TAGmDataRes", "setViewModel: " + viewModel.getTitle() + viewModel.getDescription());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            resourceBean = (ResourceListBean) getArguments().getSerializable("mFaqRecommendResBean");
        }
    }

    @Override
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_resource);
        refreshText = rootView.findViewById(R.id.tv_refresh);
        loadingView = rootView.findViewById(R.id.loading_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new ResourceAdapter(context, resourceItems);
        recyclerView.setAdapter(adapter);
        refreshText.setOnClickListener(this::onRefreshClick);
        bindResources(resourceBean);
    }

    @Override
    public void onStartup() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_slp_faq_recommend_question_resource;
    }
}
