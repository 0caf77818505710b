/*
 * Shared base for the FAQ center list pages: it inflates fragment_faq_center_item, binds the
 * filter bar, quality checkbox, XRecyclerView and LoadingView, and sends every trigger into the
 * subclass's loadData. Pull-to-refresh, the quality toggle, the retry button, a changed popup
 * choice, a search word and first visibility all call loadData(0), while reaching the end of the
 * list calls loadMore. The type value comes from the arguments set by each subclass's newInstance
 * and decides whether the quality checkbox shows. Subclasses read searchWord, pageSize and both
 * SortEntity filters when they build a request, and set loaded once it finishes.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class FaqCenterItemBaseFragment extends BaseFragment {

    /**
     * Default used until readArguments copies the value put by newInstance.
     */
    public int type = 101;

    /**
     * Null or empty means the subclasses send no word field.
     */
    public String searchWord;

    /**
     * Sent as limit on every request; load-more offsets advance by the rows actually received, not
     * by this value.
     */
    public int pageSize = 10;

    /**
     * Built lazily on first open and reused, so a popup's choices are created only once per
     * fragment.
     */
    public PopupWindow subjectPopup;
    public PopupWindow questionPopup;

    public XRecyclerView recyclerView;
    public LinearLayoutCompat filterLayout;
    public TextView subjectView;
    public TextView questionView;
    public CheckBox qualityCheckBox;
    public LoadingView loadingView;

    /**
     * False until a subclass finishes a request; while false, becoming visible or loadIfNeeded
     * triggers a first-page load.
     */
    public boolean loaded = false;

    /**
     * Null until the user picks from a popup; the subclasses treat a sort of "all" or an empty
     * sort the same as null.
     */
    public SortEntity subjectFilter;
    public SortEntity statusFilter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_faq_center_item;
    }

    @Override
    public void readArguments(Bundle arguments) {
        // Precondition: the fragment must be created through a newInstance so that getArguments()
        // returns a bundle holding type.
        type = getArguments().getInt("type");
    }

    @Override
    public void initViews() {
        filterLayout = rootView.findViewById(R.id.ll_filter);
        subjectView = rootView.findViewById(R.id.tv_subject);
        questionView = rootView.findViewById(R.id.tv_question);
        qualityCheckBox = rootView.findViewById(R.id.question_quality);
        FrameLayout frameLayout = rootView.findViewById(R.id.frag_list);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.loading_view);

        // Only the new-question list (type 101) offers the high-quality filter
        qualityCheckBox.setVisibility(type == 101 ? View.VISIBLE : View.GONE);

        subjectView.setOnClickListener(clickListener);
        questionView.setOnClickListener(clickListener);
        // Any change of the checkbox restarts the list from offset 0; only
        // FaqCenterItemNewFragment sends the checkbox state, reading isChecked when it builds the
        // request.
        qualityCheckBox.setOnCheckedChangeListener((compoundButton, value) -> onQualityChanged(compoundButton, value));
        loadingView.setFailureOnClickListener(v -> onRetryClicked(v));

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        // Pull-to-refresh restarts at offset 0; reaching the end asks the subclass for the next
        // page through loadMore.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                loadData(0);
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Called last, after the layout manager and listeners are set, because subclasses attach
        // their adapter to recyclerView here.
        setupAdapter();
    }



    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id: the status label opens the status popup and the subject label
            // the subject popup; other ids do nothing.
            switch (v.getId()) {
                case R.id.tv_question:
                    showStatusPopup(v);
                    break;
                case R.id.tv_subject:
                    showSubjectPopup(v);
                    break;
            }
        }
    };

    public abstract void setupAdapter();

    public abstract void loadData(final int offset);

    public abstract void loadMore();

    /**
     * Stops both the refresh and load-more indicators; the subclasses reach this through
     * updateEmptyState whatever the outcome.
     */
    public void finishLoading() {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    /**
     * Clears loaded before reloading from the first page; the word stays in effect for every later
     * page and filter change.
     */
    public void searchByWord(String word) {
        searchWord = word;
        loaded = false;
        loadData(0);
    }

    @Override
    public void loadIfNeeded() {
        if (!loaded) {
            loadData(0);
        }
    }

    /**
     * Loads the first page the first time the page becomes visible; if this comes before
     * initViews, loadData returns at its null check and loaded stays false, so a later call
     * retries.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!loaded && isVisibleToUser) {
            loadData(0);
        }
    }

    private void onQualityChanged(CompoundButton compoundButton, boolean value) {
        loadData(0);
    }

    private void onRetryClicked(View v) {
        loadData(0);
    }



    private void showSubjectPopup(final View parent) {
        // The subject list is built once: an "all" entry first, then one entry per name from
        // CodeListUtils, each paired with the code CodeDBManager returns for that name.
        if (subjectPopup == null) {
            List<SortEntity> list = new ArrayList<>();
            list.add(new SortEntity("全部学科", "all", 217, true));
            List<String> subjects = CodeListUtils.getTypeList(context, "course_hss",
                R.array.screen_subject);
            for (int i = 0; i < subjects.size(); i++) {
                list.add(new SortEntity(subjects.get(i),
                    CodeDBManager.getManager().getCodeByName(subjects.get(i)),
                    217));
            }
            subjectPopup = PopupUtils
                .createSemesterPopup(activity, list, new PopupUtils.SemesterSelectListener() {
                    @Override
                    public void onSemesterSelected(final int position, final SortEntity entity) {
                        if (entity != null && !TextUtils.isEmpty(entity.getName())) {
                            // Picking the entry whose name is already on the label returns early,
                            // so reselecting the current subject does not reload.
                            if (TextUtils.equals(subjectView.getText().toString(), entity.getName())) {
                                return;
                            }
                            subjectView.setText(entity.getName());
                            subjectFilter = entity;
                            loadData(0);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // Clears the selected look that was set on the label when the popup was
                        // shown.
                        subjectView.setSelected(false);
                    }
                });
        }
        // A tap while the popup is already open is ignored rather than showing it again.
        if (subjectPopup.isShowing()) {
            return;
        }
        // Anchored to the whole filter bar, not to the tapped label passed in as parent.
        PopupUtils.showAsDropDown(activity, subjectPopup, filterLayout, 0, 0);
        subjectView.setSelected(true);
    }

    private void showStatusPopup(final View parent) {
        if (questionPopup == null) {
            List<SortEntity> list = new ArrayList<>();
            // Apart from "all", each entry's key is sent as the status field; the "all" entry
            // sends none.
            list.add(new SortEntity("全部问题", "all", 218, true));
            list.add(new SortEntity("已解决", "resolved", 218));
            list.add(new SortEntity("待解答", "unresolved", 218));
            list.add(new SortEntity("待采纳", "waiting", 218));
            questionPopup = PopupUtils
                .createSemesterPopup(activity, list, new PopupUtils.SemesterSelectListener() {
                    @Override
                    public void onSemesterSelected(final int position, final SortEntity entity) {
                        if (entity != null && !TextUtils.isEmpty(entity.getName())) {
                            // Reselecting the status already on the label returns early without
                            // reloading.
                            if (TextUtils.equals(questionView.getText().toString(), entity.getName())) {
                                return;
                            }
                            questionView.setText(entity.getName());
                            statusFilter = entity;
                            loadData(0);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        questionView.setSelected(false);
                    }
                });
        }
        if (questionPopup.isShowing()) {
            return;
        }
        PopupUtils.showAsDropDown(activity, questionPopup, filterLayout, 0, 0);
        questionView.setSelected(true);
    }

}
