/*
 * Shows a filter screen for a ScreenInfo received through the launching intent. It builds six
 * grids of checkable items (grade, subject, gender, area, title, honor), each pre-checked from the
 * matching ScreenInfo field, and writes every tap back into that ScreenInfo. onCreate must read
 * the ScreenInfo before initViews, because the adapters read it to set their initial checks.
 * Inside initViews the grids come first, then their adapters, then the listeners. Title is kept as
 * a list that can hold several names; every other field holds one name or null. Confirm posts the
 * edited ScreenInfo on the default EventBus and closes the screen; cancel closes it without
 * posting.
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.FilterAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.ScreenInfo;
import cn.edu.pellazo.aicfe.goots.bean.SearchFilterItem;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFilterActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private RecyclerView gradeRecycler;
    private RecyclerView subjectRecycler;
    private RecyclerView sexRecycler;
    private RecyclerView areaRecycler;
    private RecyclerView positionRecycler;
    private RecyclerView honoraryRecycler;
    private ScreenInfo screenInfo;
    private TextView cancelView;
    private TextView confirmView;
    private FilterAdapter gradeAdapter;
    private FilterAdapter subjectAdapter;
    private FilterAdapter genderAdapter;
    private FilterAdapter areaAdapter;
    private FilterAdapter titleAdapter;
    private FilterAdapter honorAdapter;

    /**
     * Each adapter's items are built with the current ScreenInfo value, so the grid opens with the
     * previous choice already checked. Gender passes an empty type instead of a CodeListUtils
     * type.
     */
    private void initAdapters() {
        gradeAdapter = new FilterAdapter(this, loadFilterItems(CodeListUtils.gradeType, R.array.grade, screenInfo.getGrade()), false);
        subjectAdapter = new FilterAdapter(this, loadFilterItems(CodeListUtils.courseHssType, R.array.screen_subject_search, screenInfo.getSubject()), false);
        genderAdapter = new FilterAdapter(this, loadFilterItems("", R.array.gender, screenInfo.getGender()), false);
        areaAdapter = new FilterAdapter(this, loadFilterItems(CodeListUtils.districtType, R.array.area, screenInfo.getArea()), false);
        // Title is the only field read as a list, so it uses loadTitleItems. It is also the only
        // adapter built with true as its last argument.
        titleAdapter = new FilterAdapter(this, loadTitleItems(CodeListUtils.professionalTitleHssType, R.array.teacher_title, screenInfo.getTitle()), true);
        honorAdapter = new FilterAdapter(this, loadFilterItems(CodeListUtils.honoraryTitleType, R.array.teacher_honorary, screenInfo.getHonor()), false);

        gradeRecycler.setAdapter(gradeAdapter);
        subjectRecycler.setAdapter(subjectAdapter);
        sexRecycler.setAdapter(genderAdapter);
        areaRecycler.setAdapter(areaAdapter);
        positionRecycler.setAdapter(titleAdapter);
        honoraryRecycler.setAdapter(honorAdapter);
    }

    /**
     * The extra is stored under the ScreenInfo class name, the same key start() writes. When the
     * extra is absent, a fresh ScreenInfo is used, so later code can read screenInfo without null
     * checks.
     */
    private void initScreenInfo() {
        screenInfo = (ScreenInfo) getIntent().getSerializableExtra(ScreenInfo.class.getName());
        if (screenInfo == null) {
            screenInfo = new ScreenInfo();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter);
        // The content is laid under the transparent status bar (ActivityHelper), so it starts below it.
        ViewUtils2.setupStatusBar(this, android.R.id.content);
        // This must run before initViews, because initAdapters and bindListeners dereference
        // screenInfo.
        initScreenInfo();
        initViews();
    }

    /**
     * Five grids use four columns; the honorary grid uses two.
     */
    private void initRecyclerViews() {
        gradeRecycler = findViewById(R.id.recycler_grade);
        gradeRecycler.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));

        subjectRecycler = findViewById(R.id.recycler_subject);
        subjectRecycler.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));

        sexRecycler = findViewById(R.id.recycler_sex);
        sexRecycler.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));

        areaRecycler = findViewById(R.id.recycler_area);
        areaRecycler.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));

        positionRecycler = findViewById(R.id.recycler_position);
        positionRecycler.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));

        honoraryRecycler = findViewById(R.id.recycler_honorary);
        honoraryRecycler.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
    }

    private void initViews() {
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // The order matters: disableNestedScroll and initAdapters dereference the recycler fields
        // assigned here, and bindListeners needs the adapters.
        initRecyclerViews();
        disableNestedScroll();
        initAdapters();

        bindListeners();
    }

    /**
     * Each single-choice listener checks the tapped item's isChecked at callback time. A checked
     * item stores its name in the field, and an unchecked one sets the field to null, so the field
     * always mirrors the last tap.
     */
    private void bindListeners() {
        gradeAdapter.setFilterItemListener(new FilterAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(View v, int position, String name) {
                if (gradeAdapter.getItems().get(position).isChecked()) {
                    screenInfo.setGrade(name);
                } else {
                    screenInfo.setGrade(null);
                }
            }
        });

        subjectAdapter.setFilterItemListener(new FilterAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(View v, int position, String name) {
                if (subjectAdapter.getItems().get(position).isChecked()) {
                    screenInfo.setSubject(name);
                } else {
                    screenInfo.setSubject(null);
                }
            }
        });

        genderAdapter.setFilterItemListener(new FilterAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(View v, int position, String name) {
                if (genderAdapter.getItems().get(position).isChecked()) {
                    screenInfo.setGender(name);
                } else {
                    screenInfo.setGender(null);
                }
            }
        });

        areaAdapter.setFilterItemListener(new FilterAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(View v, int position, String name) {
                if (areaAdapter.getItems().get(position).isChecked()) {
                    screenInfo.setArea(name);
                } else {
                    screenInfo.setArea(null);
                }
            }
        });

        // Titles allow multiple selection
        titleAdapter.setFilterItemListener(new FilterAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(View v, int position, String name) {
                // Worked example: titles [A]; checking B gives [A, B], and then unchecking A gives
                // [B]. The contains check keeps a name from being added twice. A list created here
                // is only stored because setTitle runs at the end on every path.
                List<String> titles = screenInfo.getTitle();
                if (titleAdapter.getItems().get(position).isChecked()) {
                    if (titles != null) {
                        if (!titles.contains(name)) {
                            titles.add(name);
                        }
                    } else {
                        titles = new ArrayList<>();
                        titles.add(name);
                    }
                } else {
                    if (titles != null && titles.contains(name)) {
                        titles.remove(name);
                    }
                }
                screenInfo.setTitle(titles);
            }
        });

        honorAdapter.setFilterItemListener(new FilterAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(View v, int position, String name) {
                if (honorAdapter.getItems().get(position).isChecked()) {
                    screenInfo.setHonor(name);
                } else {
                    screenInfo.setHonor(null);
                }
            }
        });

    }

    /**
     * This dereferences every recycler field, so it has to run after initRecyclerViews.
     */
    private void disableNestedScroll() {
        gradeRecycler.setNestedScrollingEnabled(false);
        subjectRecycler.setNestedScrollingEnabled(false);
        sexRecycler.setNestedScrollingEnabled(false);
        areaRecycler.setNestedScrollingEnabled(false);
        positionRecycler.setNestedScrollingEnabled(false);
        honoraryRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * The extra key matches the one initScreenInfo reads. Passing a null ScreenInfo makes the
     * screen start with an empty one.
     */
    public static void start(Context context, ScreenInfo screenInfo) {
        Intent intent = new Intent(context, SearchFilterActivity.class);
        intent.putExtra(ScreenInfo.class.getName(), screenInfo);
        context.startActivity(intent);
    }

    /**
     * The result is never null: it is empty when getTypeList returns null or no names.
     * TextUtils.equals handles null, so a null code checks nothing. Example: names [X, Y, Z] with
     * code "Y" leave only Y checked.
     */
    public List<SearchFilterItem> loadFilterItems(String type, int arrayId, String code) {
        List<String> items = CodeListUtils.getTypeList(this, type, arrayId);

        List<SearchFilterItem> filterItems = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                SearchFilterItem item = new SearchFilterItem();
                item.setItem(items.get(i));
                if (TextUtils.equals(items.get(i), code)) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
                filterItems.add(item);
            }
        }

        return filterItems;
    }

    public List<SearchFilterItem> loadTitleItems(String type, int arrayId, List<String> titles) {
        // Names from the code database, falling back to the bundled array
        List<String> items = new ArrayList();
        // An empty type skips the database and uses the array resource alone. A non-empty type
        // uses the array only when the database returns no names.
        if (!TextUtils.isEmpty(type)) {
            items.addAll(CodeDBManager.getManager().getNameByType(type));
            if (items.size() == 0) {
                items.addAll(Arrays.asList(getResources().getStringArray(arrayId)));
            }
        } else {
            items.addAll(Arrays.asList(getResources().getStringArray(arrayId)));
        }

        List<SearchFilterItem> filterItems = new ArrayList<>();
        // An item is checked when any entry in titles equals its name. Example: titles [B, D] over
        // names [A, B, C] checks only B, and D is ignored. A null titles list checks nothing.
        for (int i = 0; i < items.size(); i++) {
            SearchFilterItem item = new SearchFilterItem();
            item.setItem(items.get(i));
            boolean isChecked = false;
            if (titles != null) {
                for (String title : titles) {
                    if (TextUtils.equals(title, items.get(i))) {
                        isChecked = true;
                    }
                }
            }
            item.setChecked(isChecked);
            filterItems.add(item);
        }

        return filterItems;
    }

    @Override
    public void onClick(View v) {
        // Confirm posts screenInfo before closing, so subscribers receive the selection as the
        // screen finishes. Cancel posts nothing, so its edits are not delivered through the bus.
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;

            case R.id.tv_confirm:
                EventBus.getDefault().post(screenInfo);
                onBackPressed();
                break;

            default:
                break;
        }
    }
}
