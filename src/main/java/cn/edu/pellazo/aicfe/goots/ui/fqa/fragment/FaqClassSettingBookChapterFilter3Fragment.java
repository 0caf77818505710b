/*
 * Shows a cascading textbook picker in which grade, publisher, semester and textbook options are
 * fetched one level at a time, and hands the confirmed pick back to the host as a
 * ClassBookChapter. onCreate starts the chain with loadMaterials(1). Each successful response
 * fills one option list and renders it, and renderFilterItems then picks a default and requests
 * the next level (1, then 3, 4 and 5), each request carrying the grade, publisher and semester
 * chosen so far. Clicking an option replaces that level's choice, clears the choices below it and
 * re-renders, which restarts the chain from that level. The choice fields are shared by the click
 * listeners, the loader, the renderers and confirmFilter, and the host activity must implement
 * OnFilterFragmentListener.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.FaqMaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.MaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.TeachingMaterialCodeBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.DiscussionApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean.ClassBookChapter;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the cancel and confirm buttons only; option cells get the inner
 * listener classes instead.
 */
public class FaqClassSettingBookChapterFilter3Fragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private final static String ARG_CHAPTER = "filter_book_class_chapter";
    private final static String ARG_COURSE = "filter_course";
    /**
     * Both are sent with every material request and copied into the confirmed chapter; period is
     * derived from the grade stored in AppPreferences, not from the arguments.
     */
    private String course;
    private String period;


    /**
     * Option lists per level, cleared and refilled from the matching response; the click listeners
     * search them to turn a tapped cell's tag back into a bean.
     */
    private List<TeachingMaterialCodeBean> gradeList = new ArrayList<>();
    private List<TeachingMaterialCodeBean> publisherList = new ArrayList<>();
    private List<TeachingMaterialCodeBean> semesterList = new ArrayList<>();
    private List<MaterialBean> materialList = new ArrayList<>();
    /**
     * Current choice per level; null means nothing is chosen yet, which lets renderFilterItems
     * fill in a default.
     */
    private TeachingMaterialCodeBean grade;
    private TeachingMaterialCodeBean publisher;
    private TeachingMaterialCodeBean semester;

    /**
     * Chosen textbook; it starts as the chapter's MaterialBean so the earlier pick can be
     * restored, and the renderers also use its grade, publisher and semester ids to preselect
     * those levels.
     */
    private MaterialBean material;
    /**
     * Each table holds one level's option rows; its surrounding layout is shown or hidden
     * depending on whether that level has options.
     */
    private TableLayout gradeTable;
    private TableLayout publisherTable;
    private TableLayout semesterTable;
    private TableLayout bookTable;
    private LinearLayout gradeLayout;
    private LinearLayout publisherLayout;
    private LinearLayout semesterLayout;
    private LinearLayout bookLayout;

    /**
     * Rendered cells per level; MaterialClickListener walks materialViews to move the checked
     * background between textbook cells.
     */
    private final List<TextView> gradeViews = new ArrayList<>();
    private final List<TextView> publisherViews = new ArrayList<>();
    private final List<TextView> semesterViews = new ArrayList<>();
    private final List<TextView> materialViews = new ArrayList<>();

    /**
     * Chapter passed in by newInstance; confirmFilter fills it in (or a new one) and passes it to
     * the listener.
     */
    private ClassBookChapter chapter;

    /**
     * Grade cells carry an Integer tag when the grade has a positive id, otherwise a String tag,
     * so both kinds are handled here.
     */
    private class GradeClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The early return only covers Integer tags: tapping the already chosen grade does
            // nothing, while String tags always fall through to the reset below.
            if(v.getTag() instanceof Integer) {
                int id = (int) v.getTag();
                if (grade != null && grade.getId() == id) {
                    return;
                }

                for (TeachingMaterialCodeBean gradeCode : gradeList) {
                    if (gradeCode.getId() == id) {
                        grade = gradeCode;
                        break;
                    }
                }
            }else if(v.getTag() instanceof String){
                // String tags are matched only against each grade's slug; if none matches, grade
                // keeps its previous value.
                String slug = (String) v.getTag();
                for (TeachingMaterialCodeBean gradeCode : gradeList) {
                    if (TextUtils.equals(slug,gradeCode.getSlug())) {
                        grade = gradeCode;
                        break;
                    }
                }
            }
            // Clearing the lower choices lets the chain pick fresh defaults; re-rendering repaints
            // the checked grade and calls loadMaterials(3), which then reloads publishers,
            // semesters and textbooks in turn.
            publisher = null;
            semester = null;
            material = null;
            renderFilterItems(gradeList,gradeTable,1,gradeLayout);
        }
    }

    /**
     * Publisher cells are always tagged with item.getId() by renderFilterItems, so the tag is cast
     * straight to int.
     */
    private class PublisherClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int id = (int) v.getTag();
            if(publisher!=null&&publisher.getId()==id){
                return;
            }
            for(TeachingMaterialCodeBean publisherCode:publisherList){
                if(publisherCode.getId()==id){
                    publisher = publisherCode;
                    break;
                }
            }
            // Semester and textbook are reset, and re-rendering calls loadMaterials(4), restarting
            // the chain from the semester level.
            semester = null;
            material = null;
            renderFilterItems(publisherList,publisherTable, 3,publisherLayout);
        }
    }

    private class SemesterClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Same pattern as publishers: the id tag selects the semester, and tapping the current
            // one is ignored.
            int id = (int) v.getTag();
            if(semester!=null&&semester.getId()==id){
                return;
            }
            for(TeachingMaterialCodeBean semesterCode:semesterList){
                if(semesterCode.getId()==id){
                    semester = semesterCode;
                    break;
                }
            }
            // Only the textbook depends on the semester; the re-render calls loadMaterials(5) to
            // reload the textbook list.
            material = null;
            renderFilterItems(semesterList,semesterTable,4,semesterLayout);
        }
    }

    /**
     * Textbooks are the last level, so a tap triggers no reload; it only selects the bean whose id
     * equals the cell's String tag and repaints every textbook cell.
     */
    private class MaterialClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            String materialId = (String) v.getTag();
            if(material!=null&&TextUtils.equals(material.getId(),materialId)){
                return;
            }
            // With no loaded textbooks there is nothing to select, so the tap is ignored.
            if(materialList==null||materialList.size()<=0){
                return;
            }
                for(MaterialBean materialBean:materialList){
                    if(TextUtils.equals(materialBean.getId(),materialId)){
                        material = materialBean;
                        break;
                    }
                }
            // Exactly the cells whose tag equals the new choice's id get the checked background;
            // all others are reset to normal.
            for (TextView itemView : materialViews) {
                String itemViewId = (String) itemView.getTag();

                if (TextUtils.equals(itemViewId, material.getId())) {
                    itemView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);

                } else {
                    itemView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
                }
            }
        }
    }

    /**
     * Both values go into the arguments Bundle, so they survive fragment recreation and are read
     * back in onCreate.
     */
    public static FaqClassSettingBookChapterFilter3Fragment newInstance(ClassBookChapter chapter, String course) {
        FaqClassSettingBookChapterFilter3Fragment fragment = new FaqClassSettingBookChapterFilter3Fragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHAPTER, chapter);
        args.putSerializable(ARG_COURSE, course);
        fragment.setArguments(args);
        return fragment;
    }

    private Activity activity;
    /**
     * Keeps the Activity so the render methods can create TableRows and inflate option cells from
     * it.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Throws at attach time when the host does not implement the listener, so while attached
        // the listener is always set.
        if (context instanceof OnFilterFragmentListener) {
            listener = (OnFilterFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFilterFragmentListener");
        }
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return super.getViewModelStore();
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no request is started, so no option lists are loaded.
        if (getArguments() != null) {
            chapter = (ClassBookChapter) getArguments().getSerializable(ARG_CHAPTER);
            // Restoring the previous textbook lets each render step preselect its matching grade,
            // publisher and semester and keep the textbook checked.
            if(chapter!=null && chapter.getMaterialBean()!=null){
                material = chapter.getMaterialBean();
            }
            course = (String) getArguments().getSerializable(ARG_COURSE);
            // period must be set before loadMaterials because it is part of the request map.
            period = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade());
            // Starts the chain at the grade level; the response callback renders into views that
            // bindViews sets up in onCreateView.
            loadMaterials(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bindViews must run before any response is rendered, because the render methods write
        // into the tables and layouts it looks up.
        View view = inflater.inflate(R.layout.fragment_faq_class_setting_book_chapter_filter3, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the blank area or the cancel button both cancel the filter.
        if (id == R.id.view_blank || id == R.id.tv_cancel) {
            cancelFilter();
        } else if (id == R.id.tv_sure) {
            confirmFilter();
        }
    }

    public void cancelFilter() {
        if (listener != null) {
            listener.onFilterCancel();
        }
    }

    /**
     * Does nothing once the listener is cleared in onDetach; otherwise reuses the passed chapter
     * or creates one and writes the current choices into it.
     */
    public void confirmFilter() {
        if (listener != null) {
            if(chapter==null){
                chapter = new ClassBookChapter();
            }
            // A chosen textbook supplies its id, its name as both textbook name and title (empty
            // when it has no name), and the bean itself.
            if(material!=null) {
                chapter.setTextbook_id(String.valueOf(material.getId()));
                if(!TextUtils.isEmpty(material.getMaterialName())) {
                    chapter.setTextbook_name(material.getMaterialName());
                    chapter.setTitle(material.getMaterialName());
                }else{
                    chapter.setTextbook_name("");
                    chapter.setTitle("");
                }
                chapter.setMaterialBean(material);
            }else{
                // Without a chosen textbook the id is set to "-1" and the names are emptied; any
                // MaterialBean already on the chapter is left as it is.
                chapter.setTextbook_id("-1");
                chapter.setTextbook_name("");
                chapter.setTitle("");
            }
            chapter.setCourse(course);
            // Uses an empty grade name when no grade is chosen or it has no name.
            chapter.setGrade((grade==null||TextUtils.isEmpty(grade.getName()))?"":grade.getName());
            chapter.setEdu_period(period);
            listener.onFilterConfirm(chapter);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener here turns cancelFilter and confirmFilter into no-ops after
        // detach.
        listener = null;
    }

    /**
     * 绑定控件事件
     * @param view
     */
    private void bindViews(View view) {
        TextView cancelBtn = view.findViewById(R.id.tv_cancel);
        TextView sureBtn = view.findViewById(R.id.tv_sure);
        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);

        gradeTable = view.findViewById(R.id.filter_center_grade_layout);
        publisherTable = view.findViewById(R.id.filter_center_version_layout);
        semesterTable = view.findViewById(R.id.filter_center_child_version_layout);
        bookTable = view.findViewById(R.id.filter_center_book_layout);
        gradeLayout = view.findViewById(R.id.slp_ll_ndr_grade);
        publisherLayout = view.findViewById(R.id.slp_ll_ndr_version);
        semesterLayout = view.findViewById(R.id.slp_ll_ndr_child_version);
        bookLayout = view.findViewById(R.id.slp_ll_ndr_book);
    }

    /**
     * 加载教材信息
     */
    private void loadMaterials(final int directionType) {
        Map<String, Object> data = new HashMap<>();
        data.put("period", period);
        data.put("subject", course);


        // Only positive ids are sent; with grade id 7 and no publisher or semester the map holds
        // period, subject and gradeId=7.
        if (grade != null && grade.getId() > 0) {
            data.put("gradeId", grade.getId());
        }
        if (publisher != null && publisher.getId() > 0) {
            data.put("publisherId", publisher.getId());
        }
        if (semester != null && semester.getId() > 0) {
            data.put("semesterId", semester.getId());
        }
        Call<FaqMaterialBean> materialsResultCall = ApiClient.create(DiscussionApi.class).getMaterials(data);
        materialsResultCall.enqueue(new Callback<FaqMaterialBean>() {
            @Override
            public void onResponse(Call<FaqMaterialBean> call, Response<FaqMaterialBean> response) {
                // Drops responses that arrive after the fragment is removed, since rendering needs
                // its activity and resources.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null){
                    FaqMaterialBean resultBean = response.body();
                    // Each branch needs both the matching directionType and a non-null list; if
                    // the requested list is null no branch runs, nothing is shown and the chain
                    // stops at that level.
                    if (resultBean.getGrade() != null && directionType == 1) {
                        if (gradeList == null) {
                            gradeList = new ArrayList<>();
                        }
                        // Clearing and refilling keeps the same list instance that the click
                        // listeners search.
                        gradeList.clear();
                        gradeList.addAll(resultBean.getGrade());
                        gradeLayout.setVisibility(View.VISIBLE);
                        renderFilterItems(gradeList, gradeTable, 1, gradeLayout);
                    } else if (resultBean.getPublish() != null && directionType == 3) {
                        if (publisherList == null) {
                            publisherList = new ArrayList<>();
                        }
                        publisherList.clear();
                        publisherList.addAll(resultBean.getPublish());
                        publisherLayout.setVisibility(View.VISIBLE);
                        renderFilterItems(publisherList, publisherTable, 3, publisherLayout);
                    } else if (resultBean.getSemester() != null && directionType == 4) {
                        if (semesterList == null) {
                            semesterList = new ArrayList<>();
                        }
                        semesterList.clear();
                        semesterList.addAll(resultBean.getSemester());
                        semesterLayout.setVisibility(View.VISIBLE);
                        renderFilterItems(semesterList, semesterTable, 4, semesterLayout);
                    } else if (resultBean.getMaterial() != null && directionType == 5) {
                        if (materialList == null) {
                            materialList = new ArrayList<>();
                        }
                        materialList.clear();
                        materialList.addAll(resultBean.getMaterial());
                        // The textbook branch passes materialList, which renderMaterials both
                        // checks and iterates.
                        semesterLayout.setVisibility(View.VISIBLE);
                        renderMaterials(materialList, bookTable, bookLayout);
                    }
                }else{
                    // An unsuccessful response or an empty body shows an error toast and stops the
                    // chain.
                    ToastUtils.show("获取教材信息错误，请重试。");
                }
            }

            @Override
            public void onFailure(Call<FaqMaterialBean> call, Throwable t) {
                // A network failure also shows a toast, and no further level is requested.
                ToastUtils.show("获取教材信息失败，请重试。");
            }
        });
    }

    /**
     * 显示当前用户教材的所有筛选选项
     *
     * @param resultList
     * @param tableLayout
     * @param directionDown
     * @param linearLayout
     */

    private void renderFilterItems(List<TeachingMaterialCodeBean> resultList, TableLayout tableLayout, int directionDown, LinearLayout linearLayout) {
        // A default is chosen only while the level's choice is null: the option whose id matches
        // the restored textbook's id, or the first option when no textbook id is known. If no
        // option matches, the choice stays null, no cell is checked and the next request omits
        // that id.
        switch (directionDown) {
            case 1 : // un down, grade
                if (resultList.size() > 0 && grade == null) {
                    if (material != null && material.getGradeId() > 0) {
                        for (TeachingMaterialCodeBean gradeCode : resultList) {
                            if (material.getGradeId() == gradeCode.getId()) {
                                grade = gradeCode;
                                break;
                            }
                        }
                    } else {
                        grade = resultList.get(0);
                    }
                }

                break;
            case 3 : // grade down, version
                if (resultList.size() > 0 && publisher == null) {
                    if (material != null && material.getPublisherId() > 0) {
                        for (TeachingMaterialCodeBean publisherCode : resultList) {
                            if (material.getPublisherId() == publisherCode.getId()) {
                                publisher = publisherCode;
                                break;
                            }
                        }
                    } else {
                        publisher = resultList.get(0);
                    }
                }
                break;
            case 4 : // version down, child version
                if (resultList.size() > 0 && semester == null) {
                    if (material != null && material.getSemesterId() > 0) {
                        for (TeachingMaterialCodeBean semesterCode : resultList) {
                            if (material.getSemesterId() == semesterCode.getId()) {
                                semester = semesterCode;
                                break;
                            }
                        }
                    } else {
                        semester = resultList.get(0);
                    }
                }
                break;
        }
        // A level with no options is hidden; the next level is still requested below.
        if (linearLayout != null) {
            if (resultList.size() > 0) {
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
        // Removing the old rows first lets a re-render after a click replace the grid instead of
        // appending to it.
        tableLayout.removeAllViews();
        TableRow itemTr = null;
        TableLayout.LayoutParams trLayoutParams = null;
        for (int i = 0; i < resultList.size(); i++) {
            TeachingMaterialCodeBean item = resultList.get(i);
            // Cells are laid out three per row: with five options, i=0 and i=3 start rows, i=2
            // closes the first row, and i=4 (mod 1, last) closes the second after padding.
            int mod = i % 3;
            if (mod == 0) {
                itemTr = new TableRow(activity);
                itemTr.setWeightSum(3);
                // 设置模块的布局
                trLayoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                trLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            }
            TextView itemView = (TextView) activity.getLayoutInflater().inflate(R.layout.slp_res_center_filter_course_item, null);
            itemView.setText(item.getName());
            // Grade cells are tagged with the id when it is positive, else the slug when present,
            // else the name; GradeClickListener reads the tag in the same order of types.
            if (directionDown == 1) {
                Object tag = item.getName();
                if (item.getId() > 0) {
                    tag = item.getId();
                } else if (!TextUtils.isEmpty(item.getSlug())) {
                    tag = item.getSlug();
                }
                itemView.setTag(tag);
            } else {
                itemView.setTag(item.getId());
            }
            // currentItem is this level's current choice, compared with each option to decide
            // which cell gets the checked background.
            TeachingMaterialCodeBean currentItem = null;
            switch (directionDown) {
                case 1 : // grade
                    currentItem = grade;
                    itemView.setOnClickListener(new GradeClickListener());
                    break;
                case 3 : // version
                    currentItem = publisher;
                    itemView.setOnClickListener(new PublisherClickListener());
                    break;
                case 4 : // child version
                    currentItem = semester;
                    itemView.setOnClickListener(new SemesterClickListener());
                    break;
                default:

            }

            if (isSameItem(currentItem, item)) {
                itemView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
            } else {
                itemView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
            }

            // long text may cause the ui damaged
            if (item.getName().length() > 4) {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slp_text_size_smaller));
            }
            // 设置tableRow的item布局
            TableRow.LayoutParams itemLayoutParams = new TableRow.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.slp_faq_35dp), 1f);
            itemLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            itemLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_4dp);
            itemTr.addView(itemView, itemLayoutParams);
            switch (directionDown) {
                case 1 : // grade
                    gradeViews.add(itemView);
                    break;
                case 3 : // version
                    publisherViews.add(itemView);
                    break;
                case 4 : // child version
                    semesterViews.add(itemView);
                    break;
                default:
                    break;
            }
            // The last row is padded with empty TextViews so its cells keep the same width: with
            // mod 1 one blank is added, with mod 0 two.
            if (mod == 2 || i == resultList.size() - 1) {
                if (mod != 2) {
                    for (int j = 0; j < 2 - mod; j++) {
                        TextView textView = new TextView(activity);
                        itemTr.addView(textView, itemLayoutParams);
                    }
                }
                tableLayout.addView(itemTr, trLayoutParams);
            }
        }
        // Rendering a level always requests the next one, so both the initial load and every click
        // cascade down to the textbook list.
        switch (directionDown) {
            case 1 : // grade
                loadMaterials(3);
                break;
            case 3 : // version
                loadMaterials(4);
                break;
            case 4 : // child version
                loadMaterials(5);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the textbook section and returns early when the list is empty, leaving material
     * unchanged.
     */
    private void renderMaterials(List<MaterialBean> resultList, TableLayout tableLayout, LinearLayout linearLayout) {
        if (resultList != null && resultList.size() > 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        tableLayout.removeAllViews();
        if (resultList == null || resultList.size() <= 0) {
            return;
        }
        // A restored or previous textbook is replaced by the bean with the same id from the new
        // list; without a textbook id, the first textbook becomes the choice.
        if (material != null && !TextUtils.isEmpty(material.getId())) {
            for (int i = 0; i < resultList.size(); i++) {
                MaterialBean materialBean = resultList.get(i);
                if (TextUtils.equals(materialBean.getId(), material.getId())) {
                    material = materialBean;
                    break;
                }
            }
        } else {
            material = resultList.get(0);
        }
        TableRow itemTr = null;
        TableLayout.LayoutParams trLayoutParams = null;
        // Iterates materialList, which loadMaterials passes as resultList, so both refer to the
        // same list.
        for (int i = 0; i < materialList.size(); i++) {
            MaterialBean materialBean = materialList.get(i);
            int mod = i % 3;
            if (mod == 0) {
                itemTr = new TableRow(activity);
                itemTr.setWeightSum(3);
                // 设置模块的布局
                trLayoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                trLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            }
            TextView itemView = (TextView) activity.getLayoutInflater().inflate(R.layout.slp_res_center_filter_course_item, null);
            itemView.setText(TextUtils.isEmpty(materialBean.getMaterialName()) ? "" : materialBean.getMaterialName());
            itemView.setTag(materialBean.getId());
            // Cells are tagged with the textbook id, which MaterialClickListener uses both to
            // select and to repaint.
            itemView.setOnClickListener(new MaterialClickListener());

            // The cell with the chosen textbook's id gets the checked background.
            if (TextUtils.equals(materialBean.getId(), material.getId())) {
                itemView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
            } else {
                itemView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
            }

            // long text may cause the ui damaged
            if (!TextUtils.isEmpty(material.getMaterialName()) && material.getMaterialName().length() > 4) {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slp_text_size_smaller));
            }
            // 设置tableRow的item布局
            TableRow.LayoutParams itemLayoutParams = new TableRow.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.slp_faq_35dp), 1f);
            itemLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            itemLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_4dp);
            itemTr.addView(itemView, itemLayoutParams);
            materialViews.add(itemView);
            // Same three-per-row grid and last-row padding as in renderFilterItems.
            if (mod == 2 || i == resultList.size() - 1) {
                if (mod != 2) {
                    for (int j = 0; j < 2 - mod; j++) {
                        TextView textView = new TextView(activity);
                        itemTr.addView(textView, itemLayoutParams);
                    }
                }
                tableLayout.addView(itemTr, trLayoutParams);
            }
        }
    }

    /**
     * 判断用户是不是选中用户目前的选项
     *
     * @param currentItem
     * @param item
     * @return
     */
    private boolean isSameItem(TeachingMaterialCodeBean currentItem, TeachingMaterialCodeBean item) {
        if (currentItem != null) {
            if (currentItem.getId() > 0 && currentItem.getId() == item.getId()) {
                return true;
            }
            if (!TextUtils.isEmpty(currentItem.getSlug()) && !TextUtils.isEmpty(item.getSlug())) {
                if (TextUtils.equals(currentItem.getSlug(), item.getSlug())) {
                    return true;
                }
            }

            if (!TextUtils.isEmpty(currentItem.getName()) && !TextUtils.isEmpty(item.getName())) {
                return TextUtils.equals(currentItem.getName(), item.getName());
            }
        }
        return false;
    }

    /**
     * Set in onAttach(Context) and cleared in onDetach.
     */
    private OnFilterFragmentListener listener;

    /**
     * Implemented by the host activity: onFilterConfirm receives the filled-in chapter from
     * confirmFilter, and onFilterCancel is called from the cancel button or the blank area.
     */
    public interface OnFilterFragmentListener {
        public void onFilterConfirm(ClassBookChapter filterResultInfo);

        public void onFilterCancel();
    }
}
