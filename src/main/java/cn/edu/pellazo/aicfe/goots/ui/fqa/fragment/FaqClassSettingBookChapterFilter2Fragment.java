/*
 * Builds a cascading textbook filter with five code levels (period, grade, subject, publisher
 * version, semester) plus a textbook list, and hands the chosen chapter to the host. Each level is
 * drawn as a three-column grid of tappable cells. onCreateView binds the views, and loadPeriods
 * seeds a fixed period list. From there, populateLevel picks a default for its level, draws the
 * grid and starts loading the next level, so one call runs grades (loadFilterLevel(1)), subjects
 * (loadSubjects), versions (loadFilterLevel(3)), semesters (loadFilterLevel(4)) and then
 * loadTextbooks. Tapping a cell stores that selection, clears every selection below it and redraws
 * the same level, which restarts the chain from there. The selection fields are shared state read
 * by each request and by confirmFilter, which writes names and the textbook into a
 * ClassBookChapter for OnFilterFragmentListener.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.MaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.TeachingMaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.TeachingMaterialCodeBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.TeachingMaterialApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.subscriptions.CompositeSubscription;

/**
 * Implements View.OnClickListener only for the cancel and confirm buttons wired in bindViews; grid
 * cells get the per-level inner listener classes instead.
 */
public class FaqClassSettingBookChapterFilter2Fragment extends Fragment implements View.OnClickListener {

    /**
     * 资源中心筛选器，关键点：layout用TableLayout，TextView用TableRow包起来
     */
    private TableLayout periodTable;
    /**
     * Each TableLayout holds rows of three cells: the five level tables are built by
     * populateLevel, and bookTable by showTextbookItems.
     */
    private TableLayout gradeTable;
    private TableLayout subjectTable;
    private TableLayout versionTable;
    private TableLayout childVersionTable;
    private TableLayout bookTable;
    private LinearLayout bookLayout;


    /**
     * Read from string resources in onCreate. These labels also serve as suffixes of
     * cachedLevelLists keys, so a subject with id 7 is stored under "7" followed by
     * courseCategoryLabel.
     */
    private String periodLabel;
    private String gradeLabel;
    private String courseCategoryLabel;
    private String versionLabel;
    private String childVersionLabel;

    /**
     * 宿主页面，用于创建视图和读取字符串
     */
    private Activity activity;

    /**
     * Set in onAttach and cleared in onDetach; while it is null, dismissFilter and confirmFilter
     * do nothing.
     */
    private OnFilterFragmentListener listener;
    /**
     * Comes from the newInstance arguments. confirmFilter fills it in place, or creates it when no
     * chapter was given.
     */
    private RoleMaterialBean.ClassBookChapter chapter;
    private String courseName;
    /**
     * Copied into the chapter by confirmFilter.
     */
    private String containerId;



    //当前选中项
    private TeachingMaterialCodeBean grade;//年级
    /**
     * Selections are shared by every request and redraw. A level is chosen by a tap or by
     * populateLevel's default, and it is reset to null whenever a level above it changes.
     */
    private TeachingMaterialCodeBean subject;//学科
    private TeachingMaterialCodeBean publisher;//版本
    private TeachingMaterialCodeBean semester;//学期
    /**
     * Used as a request parameter through its slug, with P2 as the fallback when it is null or has
     * no slug.
     */
    private TeachingMaterialCodeBean period; //学段
    /**
     * Set to the first item of each textbook response and changed by TextbookClickListener. It
     * stays null while a textbook load is pending or after one fails.
     */
    private MaterialBean textbook; // 教材数据

    //数据源
    private List<TeachingMaterialCodeBean> periods = new ArrayList<>();//学段列表
    /**
     * Each of these lists is replaced wholesale by a successful response. On failure the current
     * list is drawn again.
     */
    private List<TeachingMaterialCodeBean> grades = new ArrayList<>();//年级列表
    private List<TeachingMaterialCodeBean> subjects = new ArrayList<>();//学科列表
    private List<TeachingMaterialCodeBean> versions = new ArrayList<>();//版本列表
    private List<TeachingMaterialCodeBean> semesters = new ArrayList<>();//学期列表
    /**
     * Keys are a selected id concatenated with a level label; see cacheLevelList for which keys
     * each level writes.
     */
    private Map<String, List<TeachingMaterialCodeBean>> cachedLevelLists = new HashMap<>();// 分级缓存

    //各级筛选器视图
    private final List<TextView> periodViews = new ArrayList<>();
    /**
     * Every cell built for a level is appended to that level's list.
     */
    private final List<TextView> gradeViews = new ArrayList<>();
    private final List<TextView> subjectViews = new ArrayList<>();
    private final List<TextView> versionViews = new ArrayList<>();
    private final List<TextView> childVersionViews = new ArrayList<>();


    /**
     * Section containers shown when their level has entries and hidden when it is empty.
     */
    private LinearLayout periodBlock;
    private LinearLayout gradeBlock;
    private LinearLayout versionBlock;
    private LinearLayout childVersionBlock;
    /**
     * The last successful textbook response, kept so TextbookClickListener can map a tapped tag
     * back to its MaterialBean.
     */
    private GootsBaseResult<MaterialBean> materialResult;
    private final List<TextView> textbookViews = new ArrayList<>();


    /**
     * 创建筛选页面
     *
     * @param chapter 章节实体
     * @param courseName 学科
     * @return FaqClassSettingBookChapterFilter2Fragment
     */
    public static FaqClassSettingBookChapterFilter2Fragment newInstance(RoleMaterialBean.ClassBookChapter chapter, String courseName) {
        // Both values are stored as Serializable under the keys that onCreate reads back. A null
        // chapter is accepted, and confirmFilter then builds a new one.
        FaqClassSettingBookChapterFilter2Fragment fragment = new FaqClassSettingBookChapterFilter2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("filter_book_class_chapter", chapter);
        args.putSerializable("filter_course", courseName);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return super.getViewModelStore();
    }

    /**
     * The period list is fixed in code rather than fetched. Clearing it first means calling this
     * again does not duplicate entries.
     */
    public void loadPeriods() {
        if(periods ==null){
            periods = new ArrayList<>();
        }
        periods.clear();
        periods.add(new TeachingMaterialCodeBean(1111, "小学", -1, "P1"));
        periods.add(new TeachingMaterialCodeBean(2222, "初中", -1, "P2"));
        periods.add(new TeachingMaterialCodeBean(3333, "高中", -1, "P3"));
        // populateLevel runs first because it picks the default period, which cacheLevelList needs
        // for its key. populateLevel also starts the grade request, whose reply arrives later on
        // the main thread.
        populateLevel(periods, periodTable, 0, periodBlock);
        cacheLevelList(0,periods);
    }


    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        // The host must implement OnFilterFragmentListener, otherwise attaching fails at once with
        // a RuntimeException.
        super.onAttach(context);
        if (context instanceof OnFilterFragmentListener) {
            listener = (OnFilterFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFilterFragmentListener");
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        // AndroidX Fragment.onAttach(Context) calls this overload when the host is an Activity. So
        // activity is already set when onCreate reads strings and the grid builders inflate cells
        // with it.
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Cancel and the blank area both dismiss without reporting a choice; confirm reports the
        // current selections.
        int viewId = view.getId();
        if (viewId == R.id.tv_cancel) {
            dismissFilter();
        } else if (viewId == R.id.tv_sure) {
            confirmFilter();
        } else if (viewId == R.id.view_blank) { // 点击空白取消
            dismissFilter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Labels are only loaded when arguments exist, and newInstance always sets them. Without
        // arguments the labels stay null.
        if (getArguments() != null) {
            chapter = (RoleMaterialBean.ClassBookChapter) getArguments().getSerializable("filter_book_class_chapter");
            courseName = (String) getArguments().getSerializable("filter_course");
            CompositeSubscription subscriptions = new CompositeSubscription();
            periodLabel = activity.getString(R.string.slp_res_center_filter_period_label);
            gradeLabel = activity.getString(R.string.slp_res_center_filter_grade);
            courseCategoryLabel = activity.getString(R.string.slp_res_center_filter_category_course_text);
            versionLabel = activity.getString(R.string.slp_res_center_filter_version);
            childVersionLabel = activity.getString(R.string.slp_res_center_filter_child_version);
            // This local String shadows the grade field, so mapping the stored K1 to K12 code to a
            // display string does not change the current grade selection. Codes outside that range
            // are left as read.
            String grade = AppPreferences.getInstance().getGrade();
            ALog.i("TAG123", "onCreate: "+grade);
            switch (grade){
                case "K1":
                   grade = getString(R.string.slp_faq_k1);
                    break;
                case "K2":
                     grade = getString(R.string.slp_faq_k2);
                    break;
                case "K3":
                    grade = getString(R.string.slp_faq_k3);
                    break;
                case "K4":
                    grade = getString(R.string.slp_faq_k4);
                    break;
                case "K5":
                    grade = getString(R.string.slp_faq_k5);
                    break;
                case "K6":
                    grade = getString(R.string.slp_faq_k6);
                    break;
                case "K7":
                    grade = getString(R.string.slp_faq_k77);
                    break;
                case "K8":
                    grade = getString(R.string.slp_faq_k88);
                    break;
                case "K9":
                    grade = getString(R.string.slp_faq_k99);
                    break;
                case "K10":
                    grade = getString(R.string.slp_faq_k10);
                    break;
                case "K11":
                    grade = getString(R.string.slp_faq_k11);
                    break;
                case "K12":
                    grade = getString(R.string.slp_faq_k12);
                    break;
            }
            // An empty or null course name skips course handling.
            if(!TextUtils.isEmpty(courseName)) {
                handleCourseSelection(courseName);
            }

        }
    }

    private void handleCourseSelection(String courseName) {
        switch (courseName) {
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the framework adds the returned view itself. bindViews
        // must run before loadPeriods because populateLevel draws into the tables bound there.
        View view = inflater.inflate(R.layout.fragment_faq_class_setting_book_chapter_filter, container, false);
        bindViews(view);
        loadPeriods();
        return view;
    }

    @Override
    public void onDetach() {
        // Once the listener is cleared, a late tap cannot reach a host the fragment has left, and
        // the host reference is released.
        super.onDetach();
        // 移除监听器回调
        listener = null;
    }

    /**
     * Reports a cancel only; no selection is written into the chapter.
     */
    public void dismissFilter() {
        if (null != listener) {
            listener.onFilterDismissed();
        }
    }

    /**
     * Builds nothing when no host is attached. The chapter is updated in place, so the object
     * passed to newInstance is the one reported back.
     */
    public void confirmFilter() {
        if (null != listener) {
            if(chapter==null){
                chapter =  new RoleMaterialBean.ClassBookChapter();
            }
            chapter.setContainerId(containerId);
            if (textbook != null) {
                chapter.setTextbook_id(String.valueOf(textbook.getId()));
                if (!TextUtils.isEmpty(textbook.getMaterialName())) {
                    chapter.setTextbook_name(textbook.getMaterialName());
                    chapter.setTitle(textbook.getMaterialName());
                } else {
                    chapter.setTextbook_name("");
                    chapter.setTitle("");
                }
                chapter.setMaterialBean(textbook);
            } else {
                // A textbook id of -1 with empty name and title marks that no textbook was chosen.
                // This happens, for example, when the textbook response was empty or the request
                // failed.
                chapter.setTextbook_id("-1");
                chapter.setTextbook_name("");
                chapter.setTitle("");
            }
            // Each name falls back to an empty string when its level has no selection or the
            // selected code has no name.
            chapter.setCourse(subject!=null && !TextUtils.isEmpty(subject.getName())?subject.getName():"");
            chapter.setGrade(grade!=null && !TextUtils.isEmpty(grade.getName())?grade.getName():"");
            chapter.setEdu_period(period!=null && !TextUtils.isEmpty(period.getName())? period.getName():"");
            listener.onFilterConfirmed(chapter);
        }
    }

    /**
     * 主页面和Fragment的通信接口
     */
    public interface OnFilterFragmentListener {

        /**
         * Called by dismissFilter.
         */
        void onFilterDismissed();

        /**
         * Receives the chapter after confirmFilter has written the container id, textbook, course,
         * grade and period into it.
         */
        void onFilterConfirmed(RoleMaterialBean.ClassBookChapter classBookChapter);
    }

    /**
     * A chapter page that follows this filter's choice.
     */
    public interface ChapterFilterListener {

        void onFilterChosen(RoleMaterialBean.ClassBookChapter classBookChapter);

        void onFilterCleared();
    }

    /**
     * Tags here are textbook ids set as strings by showTextbookItems. Tapping the current
     * textbook, or tapping before any textbook list has loaded, does nothing. Choosing a textbook
     * starts no further request, because it is the end of the chain.
     */
    private class TextbookClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();
            if (textbook != null && TextUtils.equals(textbook.getId(), id)) {
                return;
            }
            // If no item carries the tapped id, textbook keeps its previous value, and the
            // recolouring below highlights that one again.
            if (materialResult != null && materialResult.getItems() != null && materialResult.getItems().size() > 0) {
                for (MaterialBean bean : materialResult.getItems()) {
                    if (TextUtils.equals(bean.getId(), id)) {
                        textbook = bean;
                        break;
                    }
                }
            } else {
                return;
            }
            // Recolours every cell in textbookViews by comparing its tag with the selected
            // textbook's id, so exactly the matching cells show as checked.
            for (TextView textView : textbookViews) {
                if (TextUtils.equals((String) textView.getTag(), textbook.getId())) {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
                } else {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
                }
            }
        }
    }

    /**
     * Handles the semester level (level 4). Only the textbook depends on the semester, so only
     * textbook is cleared. Redrawing level 4 re-highlights the grid and then calls loadTextbooks
     * with the new semesterId.
     */
    private class ChildVersionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int newId = (int) v.getTag();
            if (semester != null && semester.getId() == newId) {
                return;
            }
            for (TeachingMaterialCodeBean bean : semesters) {
                if (bean.getId() == newId) {
                    semester = bean;
                    break;
                }
            }
            textbook = null;
            populateLevel(semesters, childVersionTable, 4, childVersionBlock);
            cacheLevelList(4, semesters);
        }
    }

    /**
     * Handles the publisher level (level 3). Semester and textbook are cleared, and redrawing
     * level 3 then calls loadFilterLevel(4), which sends the new publisherId when fetching
     * semesters.
     */
    private class VersionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int newId = (int) v.getTag();
            if (publisher != null && publisher.getId() == newId) {
                return;
            }
            for (TeachingMaterialCodeBean bean : versions) {
                if (bean.getId() == newId) {
                    publisher = bean;
                    break;
                }
            }
            semester = null;
            textbook = null;
            populateLevel(versions, versionTable, 3, versionBlock);
            cacheLevelList(3, versions);
        }
    }

    /**
     * Handles the subject level. No block is passed, so the subject section's visibility is not
     * changed here. Redrawing level 2 goes on to loadFilterLevel(3), which sends the new subject
     * slug.
     */
    private class SubjectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int newId = (int) v.getTag();
            if (subject != null && subject.getId() == newId) {
                return;
            }
            for (TeachingMaterialCodeBean bean : subjects) {
                if (bean.getId() == newId) {
                    subject = bean;
                    break;
                }
            }
            publisher = null;
            semester = null;
            textbook = null;
            populateLevel(subjects, subjectTable, 2, null);
            cacheLevelList(2, subjects);
        }
    }

    /**
     * Grade cells may be tagged with an Integer id or, when the id is not positive, with a String
     * slug or name (see populateLevel), so both tag types are handled here.
     */
    private class GradeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                int newId = (int) v.getTag();
                if (grade != null && grade.getId() == newId) {
                    return;
                }
                for (TeachingMaterialCodeBean bean : grades) {
                    if (bean.getId() == newId) {
                        grade = bean;
                        break;
                    }
                }
            } else if (v.getTag() instanceof String) {
                // String tags are matched against each grade's slug. When none matches, grade
                // keeps its previous value.
                String newCode = (String) v.getTag();
                if (grade != null && (!TextUtils.isEmpty(grade.getSlug())) && (!TextUtils.isEmpty(newCode)) && TextUtils.equals(newCode, period.getSlug())) {
                    return;
                }
                for (TeachingMaterialCodeBean bean : grades) {
                    if (TextUtils.equals(newCode, bean.getSlug())) {
                        grade = bean;
                        break;
                    }
                }
            }
            // Everything below grade is cleared even when the tap matched nothing. Redrawing level
            // 1 then calls loadSubjects with the period slug, which restarts the chain from
            // subjects.
            subject = null;
            publisher = null;
            semester = null;
            textbook = null;
            populateLevel(grades, gradeTable, 1, gradeBlock);
            cacheLevelList(1, grades);
        }
    }

    /**
     * Period cells are always tagged with Integer ids, because only level 1 can use string tags,
     * so other tag types are ignored.
     */
    private class PeriodClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                int newId = (int) v.getTag();
                if (period != null && period.getId() == newId) {
                    return;
                }
                for (TeachingMaterialCodeBean bean : periods) {
                    if (bean.getId() == newId) {
                        period = bean;
                        break;
                    }
                }
                // All lower selections are cleared. Because period is already set, populateLevel
                // keeps the tapped one instead of its default, then calls loadFilterLevel(1),
                // which reloads grades for the new period slug and so reruns the whole chain.
                grade = null;
                subject = null;
                publisher = null;
                semester = null;
                textbook = null;
                populateLevel(periods, periodTable, 0, periodBlock);
                cacheLevelList(0, periods);
            }
        }
    }

    /**
     * 展示教材列表，并默认选中第一本
     *
     * @param result 网络请求结果
     * @param bookTable 视图
     * @param bookLayout 模块
     */
    private void showTextbookItems(GootsBaseResult<MaterialBean> result, TableLayout bookTable, LinearLayout bookLayout) {
        // Replies can arrive after the fragment is detached. The body reads resources, which a
        // detached fragment cannot do, so it stops here.
        if (!isAdded()) {
            return;
        }
        if (result != null && result.getItems() != null && result.getItems().size() > 0) {
            bookLayout.setVisibility(View.VISIBLE);
        } else {
            bookLayout.setVisibility(View.GONE);
        }
        // Old cells are always removed. An empty or missing result therefore leaves a hidden,
        // empty section, and textbook stays null as loadTextbooks left it.
        bookTable.removeAllViews();
        if (result != null && result.getItems() != null && result.getItems().size() > 0) {
            // The first textbook becomes the default selection, and it is what confirmFilter
            // reports unless the user taps another.
            textbook = result.getItems().get(0);
        } else {
            return;
        }
        TableLayout.LayoutParams trParams = null;
        TableRow tableRow = null;
        List<MaterialBean> items = result.getItems();
        for (int i = 0; i < items.size(); i++) {
            MaterialBean bean = items.get(i);
            // Cells fill rows of three. With 5 textbooks, i = 0 to 2 fill the first row, which is
            // added at i = 2. Then i = 3 (mod 0) opens a new row, and i = 4 (mod 1) is the last,
            // so 3 - 1 - 1 = 1 empty cell pads it before it is added.
            int mod = i % 3;
            if (mod == 0) {
                tableRow = new TableRow(activity);
                tableRow.setWeightSum(3);
                trParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                trParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            }
            TextView tv = (TextView) activity.getLayoutInflater().inflate(R.layout.slp_res_center_filter_course_item, null);
            tv.setText(!TextUtils.isEmpty(bean.getMaterialName()) ? bean.getMaterialName() : "");
            tv.setTag(bean.getId());
            tv.setOnClickListener(new TextbookClickListener());
            if (TextUtils.equals(bean.getId(), textbook.getId())) {
                tv.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
            } else {
                tv.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
            }
            if (!TextUtils.isEmpty(textbook.getMaterialName()) && textbook.getMaterialName().length() > 4) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slp_text_size_smaller));
            }
            // Width 0 with weight 1, in a row whose weight sum is 3, gives each cell a third of
            // the row. Padding cells reuse these params, so a short last row keeps the same column
            // widths.
            TableRow.LayoutParams rpLayoutParams = new TableRow.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.slp_faq_35dp), 1);
            rpLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            rpLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_4dp);
            tableRow.addView(tv, rpLayoutParams);
            // Kept so TextbookClickListener can recolour the cells after a tap.
            textbookViews.add(tv);
            if (3 - mod == 1 || i == items.size() - 1) {
                if (3 - mod != 1 && i == items.size() - 1) {
                    for (int j = 0; j < 3 - mod - 1; j++) {
                        TextView emptyCell = new TextView(activity);
                        tableRow.addView(emptyCell, rpLayoutParams);
                    }
                }
                bookTable.addView(tableRow, trParams);
            }
        }
    }

    /**
     * Maps a period slug in either case to the subject type key. P2 and any unrecognised value
     * give course_P2; for example "p3" gives course_P3 and "X" gives course_P2.
     */
    private String getCourseType(String period) {
        String courseType;
        switch (period) {
            case "p1":
            case "P1":
                courseType = "course_P1";
                break;
            case "p3":
            case "P3":
                courseType = "course_P3";
                break;
            case "p2":
            case "P2":
            default:
                courseType = "course_P2";
                break;
        }
        return courseType;
    }

    /**
     * Subjects are requested by period type only. The subject and every later selection are
     * cleared first, so populateLevel will default to the first returned subject and then call
     * loadFilterLevel(3).
     */
    private void loadSubjects(String period) {
        subject = null;
        publisher = null;
        semester = null;
        textbook = null;
        Map<String, Object> map = new HashMap<>();
        map.put("type", getCourseType(period));
        ApiClient.create(TeachingMaterialApi.class).getSubjects(map).enqueue(new Callback<List<TeachingMaterialCodeBean>>() {
            @Override
            public void onResponse(Call<List<TeachingMaterialCodeBean>> call, Response<List<TeachingMaterialCodeBean>> response) {
                // On success the response replaces subjects. An unsuccessful reply or a failure
                // draws the current subjects list again, so the chain still continues with the
                // subjects shown before.
                if (response.isSuccessful() && response.body() != null) {
                    subjects = response.body();
                    populateLevel(subjects, subjectTable, 2, null);
                    cacheLevelList(2, subjects);
                } else {
                    loadCachedLevel(2, subjects);
                    populateLevel(subjects, subjectTable, 2, null);
                }
            }

            @Override
            public void onFailure(Call<List<TeachingMaterialCodeBean>> call, Throwable t) {
                loadCachedLevel(2, subjects);
                populateLevel(subjects, subjectTable, 2, null);
            }
        });
    }

    /**
     * Clears the selection at the requested level and every later one. Level 1 clears grade
     * through semester, level 3 clears publisher and semester, and level 4 clears only semester.
     * The textbook is left for later steps.
     */
    private void loadFilterLevel(int level) {
        if (level <= 1) {
            grade = null;
        }
        if (level <= 2) {
            subject = null;
        }
        if (level <= 3) {
            publisher = null;
        }
        if (level <= 4) {
            semester = null;
        }
        Map<String, Object> map = new HashMap<>();
        // Without a period slug the request uses P2, the same fallback loadTextbooks and the
        // level-1 call to loadSubjects use.
        if (period != null && !TextUtils.isEmpty(period.getSlug())) {
            map.put("period", period.getSlug());
        } else {
            map.put("period", "P2");
        }
        // For level 1 the subject was just cleared, so the value sent is courseName when set,
        // otherwise CN. For levels 3 and 4 it is the selected subject's slug when it has one.
        if (subject != null && !TextUtils.isEmpty(subject.getSlug())) {
            map.put("subject", subject.getSlug());
        } else if (!TextUtils.isEmpty(courseName)) {
            map.put("subject", courseName);
        } else {
            map.put("subject", "CN");
        }
        // publisherId is only sent for level 4. Levels 1 and 3 clear publisher above, so it is
        // absent from their requests.
        if (publisher != null) {
            map.put("publisherId", publisher.getId());
        }
        ApiClient.create(TeachingMaterialApi.class).getCodeType(map).enqueue(new Callback<TeachingMaterialBean>() {
            @Override
            public void onResponse(Call<TeachingMaterialBean> call, Response<TeachingMaterialBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TeachingMaterialBean tmd = response.body();
                    // One response type carries the grade, publisher and semester lists, and only
                    // the list for the requested level is used. Level 2 has no case here because
                    // subjects come from loadSubjects.
                    switch (level) {
                        case 1:
                            gradeBlock.setVisibility(View.VISIBLE);
                            grades = tmd.getGrade();
                            populateLevel(grades, gradeTable, 1, gradeBlock);
                            cacheLevelList(1, grades);
                            break;
                        case 3:
                            versionBlock.setVisibility(View.VISIBLE);
                            versions = tmd.getPublish();
                            populateLevel(versions, versionTable, 3, versionBlock);
                            cacheLevelList(3, versions);
                            break;
                        case 4:
                            childVersionBlock.setVisibility(View.VISIBLE);
                            semesters = tmd.getSemester();
                            populateLevel(semesters, childVersionTable, 4, childVersionBlock);
                            cacheLevelList(4, semesters);
                            break;
                    }
                } else {
                    // On an unsuccessful reply the level's selection is reset and its current list
                    // is drawn again. populateLevel then picks that list's first entry and
                    // continues to the next level using the previous data.
                    switch (level) {
                        case 1:
                            grade = null;
                            loadCachedLevel(1, grades);
                            populateLevel(grades, gradeTable, 1, gradeBlock);
                            break;
                        case 3:
                            publisher = null;
                            loadCachedLevel(3, versions);
                            populateLevel(versions, versionTable, 3, versionBlock);
                            break;
                        case 4:
                            semester = null;
                            loadCachedLevel(4, semesters);
                            populateLevel(semesters, childVersionTable, 4, childVersionBlock);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<TeachingMaterialBean> call, Throwable t) {
                // Same handling as an unsuccessful reply: the level is redrawn from its current
                // list, so the chain is not left stopped halfway.
                switch (level) {
                    case 1:
                        grade = null;
                        loadCachedLevel(1, grades);
                        populateLevel(grades, gradeTable, 1, gradeBlock);
                        break;
                    case 3:
                        publisher = null;
                        loadCachedLevel(3, versions);
                        populateLevel(versions, versionTable, 3, versionBlock);
                        break;
                    case 4:
                        semester = null;
                        loadCachedLevel(4, semesters);
                        populateLevel(semesters, childVersionTable, 4, childVersionBlock);
                        break;
                }
            }
        });
    }

    /**
     * Sends the period slug (P2 by default), each other selection's id only when it is set, and
     * status true. Success stores the whole result for TextbookClickListener and draws it.
     * Otherwise textbook stays null and the cells already drawn are left unchanged.
     */
    private void loadTextbooks() {
        textbook = null;
        Map<String, Object> map = new HashMap<>();
        if (period != null && !TextUtils.isEmpty(period.getSlug())) {
            map.put("period", period.getSlug());
        } else {
            map.put("period", "P2");
        }
        if (grade != null) {
            map.put("gradeId", grade.getId());
        }
        if (subject != null) {
            map.put("subjectId", subject.getId());
        }
        if (publisher != null) {
            map.put("publisherId", publisher.getId());
        }
        if (semester != null) {
            map.put("semesterId", semester.getId());
        }
        map.put("status", true);
        ApiClient.create(TeachingMaterialApi.class).getMaterials(map).enqueue(new Callback<GootsBaseResult<MaterialBean>>() {

            @Override
            public void onResponse(Call<GootsBaseResult<MaterialBean>> call, Response<GootsBaseResult<MaterialBean>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    materialResult = response.body();
                    showTextbookItems(materialResult, bookTable, bookLayout);
                } else {
                    textbook = null;
                }
            }

            @Override
            public void onFailure(Call<GootsBaseResult<MaterialBean>> call, Throwable t) {
                textbook = null;
            }
        });
    }


    /**
     * Stores a level's list under keys made by concatenating a selected id with a level label;
     * period id 1111 with periodLabel L gives the key "1111" followed by L. Null selections and
     * ids of zero or less are skipped.
     */
    private void cacheLevelList(int level, List<TeachingMaterialCodeBean> list) {
        switch (level) {
            case 0:
                if (period != null && period.getId() > 0) {
                    cachedLevelLists.put(period.getId() + periodLabel, list);
                }
                break;
            case 1:
                // Level 1 writes the list under the period id with both periodLabel and
                // gradeLabel, and also under the selected grade id with gradeLabel.
                if (period != null && period.getId() > 0) {
                    cachedLevelLists.put(period.getId() + periodLabel, list);
                    cachedLevelLists.put(period.getId() + gradeLabel, list);
                }
                if (grade != null && grade.getId() > 0) {
                    cachedLevelLists.put(grade.getId() + gradeLabel, list);
                }
                break;
            case 2:
                if (subject != null && subject.getId() > 0) {
                    cachedLevelLists.put(subject.getId() + courseCategoryLabel, list);
                }
                break;
            case 3:
                if (publisher != null && publisher.getId() > 0) {
                    cachedLevelLists.put(publisher.getId() + versionLabel, list);
                }
                break;
            case 4:
                if (semester != null && semester.getId() > 0) {
                    cachedLevelLists.put(semester.getId() + childVersionLabel, list);
                }
                break;

        }
    }
    /**
     * Looks up cache keys from the nearest selection upward, moving on only while checkCachedList
     * returns false. For level 4 that order is publisher, subject, grade, then period; for level 2
     * it is the period's grade key, then the grade's two keys.
     */
    private void loadCachedLevel(int level, List<TeachingMaterialCodeBean> list) {
        if (level == 1) {
            if (period != null && period.getId() > 0
                    && !checkCachedList(cachedLevelLists.get(period.getId() + periodLabel), gradeLabel)) {
                //1级加载2级
            }
        } else if (level == 2) {
            if (period != null && period.getId() > 0
                    && !checkCachedList(cachedLevelLists.get(period.getId() + gradeLabel), courseCategoryLabel)) {
                //2级下面的1筛选器
                if (grade != null && grade.getId() > 0
                        && !checkCachedList(cachedLevelLists.get(grade.getId() + gradeLabel), courseCategoryLabel)) {
                    checkCachedList(cachedLevelLists.get(grade.getId() + periodLabel), courseCategoryLabel);
                }
            }
        } else if (level == 3) {
            //3级下面的1筛选器
            if (subject != null && subject.getId() > 0
                    && !checkCachedList(cachedLevelLists.get(subject.getId() + courseCategoryLabel), versionLabel)) {
                if (grade != null && grade.getId() > 0
                        && !checkCachedList(cachedLevelLists.get(grade.getId() + gradeLabel), versionLabel)) {
                    checkCachedList(cachedLevelLists.get(grade.getId() + periodLabel), versionLabel);
                }
            }
        } else if (level == 4) {
            //4级下面的1筛选器
            if (publisher != null && publisher.getId() > 0
                    && !checkCachedList(cachedLevelLists.get(publisher.getId() + versionLabel), childVersionLabel)) {
                //4级下面的2筛选器
                if (subject != null && subject.getId() > 0
                        && !checkCachedList(cachedLevelLists.get(subject.getId() + courseCategoryLabel), childVersionLabel)) {
                    //4级下面的3筛选器
                    if (grade != null && grade.getId() > 0
                            && !checkCachedList(cachedLevelLists.get(grade.getId() + gradeLabel), childVersionLabel)) {
                        //4级下面的4筛选器
                        if (period != null && period.getId() > 0) {
                            checkCachedList(cachedLevelLists.get(period.getId() + periodLabel), childVersionLabel);
                        }
                    }
                }
            }
        }
    }
    private boolean checkCachedList(List<TeachingMaterialCodeBean> list, String levelLabel) {
        if (list != null) {
            if (levelLabel.equals(periodLabel)) {
            } else if (levelLabel.equals(gradeLabel)) {
            } else if (levelLabel.equals(courseCategoryLabel)) {
            } else if (levelLabel.equals(versionLabel)) {
            } else if (levelLabel.equals(childVersionLabel)) {
            }
        }
        return false;
    }


    /**
     * 根据类型加载对应的筛选菜单
     *
     * @param list 筛选器数据源
     * @param table 视图层
     * @param level 第几级
     * @param levelBlock 影藏容器
     */
    private void populateLevel(List<TeachingMaterialCodeBean> list, TableLayout table, int level, LinearLayout levelBlock) {
        // Network replies call this too, possibly after detach. The body reads resources and
        // inflates cells with the activity, so it returns when the fragment is not added.
        if (!isAdded()) {
            return;
        }
        // Defaults apply only when the level has no selection. Levels 1 to 4 take the first entry
        // of a non-empty list. Periods take the second entry, and only when there are at least
        // two, which in loadPeriods is the P2 entry.
        switch (level) {
            case 0:
                if (list.size() > 1 && period == null) {
                    period = list.get(1);
                }
                break;
            case 1:
                if (list.size() > 0 && grade == null) {
                    grade = list.get(0);
                }
                break;
            case 2:
                if (list.size() > 0 && subject == null) {
                    subject = list.get(0);
                }
                break;
            case 3:
                if (list.size() > 0 && publisher == null) {
                    publisher = list.get(0);
                }
                break;
            case 4:
                if (list.size() > 0 && semester == null) {
                    semester = list.get(0);
                }
                break;
        }

        // A null block, as passed for subjects, leaves visibility untouched.
        if (levelBlock != null) {
            if (list.size() > 0) {
                levelBlock.setVisibility(View.VISIBLE);
            } else {
                levelBlock.setVisibility(View.GONE);
            }
        }


        TableLayout.LayoutParams trParams = null;
        TableRow tableRow = null;
        // The old cells are removed before rebuilding, so a redraw after a tap replaces the grid
        // rather than appending to it.
        table.removeAllViews();
        //菜单宫格化
        for (int i = 0; i < list.size(); i++) {
            TeachingMaterialCodeBean bean = list.get(i);
            // With 4 entries, i = 0 to 2 fill the first row, which is added at i = 2 because 3 - 2
            // == 1. Then i = 3 (mod 0) is last, so 3 - 0 - 1 = 2 empty cells pad it. With exactly
            // 3 entries no padding is added.
            int mod = i % 3;

            if (mod == 0) {
                tableRow = new TableRow(activity);
                tableRow.setWeightSum(3);
                trParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                trParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            }

            TextView tv = (TextView) activity.getLayoutInflater().inflate(R.layout.slp_res_center_filter_course_item, null);
            tv.setText(bean.getName());
            // Grade cells use the id as an Integer tag when it is positive, otherwise the slug
            // when non-empty, otherwise the name. A grade with id 0 and slug s is tagged s, and
            // GradeClickListener matches that string against slugs.
            if (level == 1) {
                Object tag = bean.getName();
                if (bean.getId() > 0) {
                    tag = bean.getId();
                } else {
                    if (!TextUtils.isEmpty(bean.getSlug())) {
                        tag = bean.getSlug();
                    }
                }
                tv.setTag(tag);
            } else {
                tv.setTag(bean.getId());
            }
            // The cell whose code matches the level's current selection is drawn checked, which
            // after a default pick is the first entry (second for periods).
            TeachingMaterialCodeBean selectedBean = null;
            switch (level) {
                case 0:
                    /**
                     * 当前布局位于第一级
                     * 则添加学段菜单的点击事件，并对学段进行染色
                     */
                    tv.setOnClickListener(new PeriodClickListener());
                    selectedBean = period;
                    break;
                case 1:
                    /**
                     * 当前布局位于第二级
                     * 则添加年级菜单的点击事件，并对年级进行染色
                     */
                    tv.setOnClickListener(new GradeClickListener());
                    selectedBean = grade;
                    break;
                case 2:
                    /**
                     * 当前布局位于第三级
                     * 则添加学科菜单的点击事件，并对学科进行染色
                     */
                    tv.setOnClickListener(new SubjectClickListener());
                    selectedBean = subject;
                    break;
                case 3:
                    /**
                     * 当前布局位于第四级
                     * 则添加版本菜单的点击事件，并对版本(出版社)进行染色
                     */
                    tv.setOnClickListener(new VersionClickListener());
                    selectedBean = publisher;
                    break;
                case 4:
                    /**
                     * 当前布局位于第五级
                     * 则添加学期菜单的点击事件，并对当前学期进行染色
                     */
                    tv.setOnClickListener(new ChildVersionClickListener());
                    selectedBean = semester;
                    break;
            }
            if (isSameMaterialCode(selectedBean, bean)) {
                tv.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
            } else {
                tv.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
            }
            // Names longer than four characters get the smaller text size so they fit a
            // third-width cell.
            if (bean.getName().length() > 4) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slp_text_size_smaller));
            }
            TableRow.LayoutParams rpLayoutParams = new TableRow.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.slp_faq_35dp), 1);
            rpLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            rpLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_4dp);
            tableRow.addView(tv, rpLayoutParams);
            switch (level) {
                case 0:
                    periodViews.add(tv);
                    break;
                case 1:
                    gradeViews.add(tv);
                    break;
                case 2:
                    subjectViews.add(tv);
                    break;
                case 3:
                    versionViews.add(tv);
                    break;
                case 4:
                    childVersionViews.add(tv);
                    break;
            }

            // A row is added when it holds three cells (mod 2) or when this is the last entry, in
            // which case the row is padded first.
            if (3 - mod == 1 || i == list.size() - 1) {
                if (3 - mod != 1 && i == list.size() - 1) {
                    for (int j = 0; j < 3 - mod - 1; j++) {
                        TextView emptyCell = new TextView(activity);
                        tableRow.addView(emptyCell, rpLayoutParams);
                    }
                }
                table.addView(tableRow, trParams);
            }
        }

        // The next level loads only after this level is drawn and its default chosen, because each
        // request reads the selections set above it. The chain ends with loadTextbooks at level 4.
        switch (level) {
            case 0:
                loadFilterLevel(1);
                break;
            case 1:
                loadSubjects(period != null && !TextUtils.isEmpty(period.getSlug())?period.getSlug():"P2");
                break;
            case 2:
                loadFilterLevel(3);
                break;
            case 3:
                loadFilterLevel(4);
                break;
            case 4:
                loadTextbooks();
                break;
        }
    }


    /**
     * Compares by positive id first, then by non-empty slug, then by non-empty name. Ids 0 and 0
     * with equal slugs match, and ids 3 and 4 with empty slugs fall through to the names. A null
     * first argument (no selection yet) never matches, while the second must be non-null.
     */
    private boolean isSameMaterialCode(TeachingMaterialCodeBean code1, TeachingMaterialCodeBean code2) {
        if (code1 != null) {
            if ((code1.getId() > 0) && code1.getId() == code2.getId()) {
                return true;
            } else if (!TextUtils.isEmpty(code1.getSlug()) && !TextUtils.isEmpty(code2.getSlug()) && TextUtils.equals(code1.getSlug(), code2.getSlug())) {
                return true;
            } else if (!TextUtils.isEmpty(code1.getName()) && !TextUtils.isEmpty(code2.getName()) && TextUtils.equals(code1.getName(), code2.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化监听事件，筛选器
     *
     * @param view view
     *
     */
    private void bindViews(View view) {
        // Only cancel and confirm are wired to this fragment's onClick here.
        TextView cancelView = view.findViewById(R.id.tv_cancel);
        TextView sureView = view.findViewById(R.id.tv_sure);
        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);

        /**
         *      各级筛选器容器
         */
        periodTable = view.findViewById(R.id.filter_center_period_layout);
        gradeTable = view.findViewById(R.id.filter_center_grade_layout);
        subjectTable = view.findViewById(R.id.filter_center_subject_layout);
        versionTable = view.findViewById(R.id.filter_center_version_layout);
        childVersionTable = view.findViewById(R.id.filter_center_child_version_layout);
        bookTable = view.findViewById(R.id.filter_center_book_layout);

        periodBlock = view.findViewById(R.id.slp_ll_ndr_period);
        gradeBlock = view.findViewById(R.id.slp_ll_ndr_grade);
        // The subject section is held only in this local, and subject calls to populateLevel pass
        // a null block.
        LinearLayout subjectBlock = view.findViewById(R.id.slp_ll_ndr_subject);
        versionBlock = view.findViewById(R.id.slp_ll_ndr_version);
        childVersionBlock = view.findViewById(R.id.slp_ll_ndr_child_version);

        // Shown or hidden by showTextbookItems according to whether the textbook response has
        // items.
        bookLayout = view.findViewById(R.id.slp_ll_ndr_book);
    }


}
