/*
 * Exercises the app's list and grid adapters on a bare Robolectric Activity that each test builds
 * for itself. Row adapters are wrapped by the list helper in a RecyclerView laid out at a fixed
 * size so their rows exist as child views. The test then taps those rows with performClick and
 * reads back what the adapter wrote into the item beans or passed to its listeners. The grid and
 * the screen panel are driven directly through getView or choose, and no state is shared between
 * tests.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;
import cn.edu.pellazo.aicfe.goots.bean.SearchFilterItem;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Sets only the label; the first tap in the single-choice test reports true, so the bean
     * starts unchecked.
     */
    private static SearchFilterItem item(String name) {
        SearchFilterItem item = new SearchFilterItem();
        item.setItem(name);
        return item;
    }

    /**
     * Measuring and laying out by hand makes RecyclerView create and bind its rows now, so
     * getChildAt returns real views; without the layout pass there are no children. The 2000-pixel
     * height leaves room for every row these tests use.
     */
    private static RecyclerView list(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(480, 2000));
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        return recyclerView;
    }

    @Test
    public void filterChipsToggleSingleOrMultipleChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SearchFilterItem> items = new ArrayList<>(Arrays.asList(item("一年级"), item("二年级")));
        FilterAdapter single = new FilterAdapter(activity, items, false);
        final List<String> picked = new ArrayList<>();
        // The checked state is read inside the listener, after the adapter has toggled it, so each
        // entry records the state that click produced.
        single.setFilterItemListener((v, position, name) -> picked.add(name + single.getItems().get(position).isChecked()));
        RecyclerView recyclerView = list(activity, single);
        // Single choice: tapping the second item unchecks the first, and tapping the checked
        // second item again unchecks it too, leaving none checked.
        recyclerView.getChildAt(0).performClick();
        recyclerView.getChildAt(1).performClick();
        assertFalse(items.get(0).isChecked());
        assertTrue(items.get(1).isChecked());
        recyclerView.getChildAt(1).performClick();
        assertFalse(items.get(1).isChecked());
        assertEquals(Arrays.asList("一年级true", "二年级true", "二年级false"), picked);

        // Reuses the same beans, all unchecked after the single-choice taps; in multiple-choice
        // mode toggling 0 then 1 leaves both checked.
        FilterAdapter multi = new FilterAdapter(activity, items, true);
        multi.toggle(0);
        multi.toggle(1);
        assertTrue(items.get(0).isChecked() && items.get(1).isChecked());
    }

    @Test
    public void optionGridSelectsTheTappedOption() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SubjectGridAdapter adapter = new SubjectGridAdapter(activity, new String[]{"语文", "数学"});
        final String[] chosen = new String[2];
        adapter.setScreenSubjectListener((position, text) -> chosen[0] = text);
        adapter.setOnSubjectSelectListener((position, text) -> chosen[1] = position + text);
        adapter.setSelectedPosition(0);
        // This adapter is a list-style one, so getView is called directly with a throwaway parent
        // instead of laying out a RecyclerView.
        TextView second = (TextView) adapter.getView(1, null, new FrameLayout(activity));
        assertFalse(second.isActivated());
        // One tap moves the selection to 1 and fires both listeners: one receives the text, the
        // other the position as well, giving "1" plus the text.
        second.performClick();
        assertEquals(1, adapter.getSelectedPosition());
        assertEquals("数学", chosen[0]);
        assertEquals("1数学", chosen[1]);
    }

    @Test
    public void sortOptionsKeepOneChecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SortEntity> sorts = Arrays.asList(new SortEntity("推荐教师", "recommend", 1, true), new SortEntity("我关注的", "collected", 3, false));
        final SortEntity[] chosen = new SortEntity[1];
        RecyclerView recyclerView = list(activity, new SortAdapter(activity, sorts, (pos, entity) -> chosen[0] = entity));
        // Tapping the second option passes its entity to the callback and moves the single checked
        // mark from the first option to it.
        recyclerView.getChildAt(1).performClick();
        assertEquals("我关注的", chosen[0].getName());
        assertFalse(sorts.get(0).isChecked());
        assertTrue(sorts.get(1).isChecked());
    }

    @Test
    public void pictureGridEndsWithAnAddCellBelowFive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> paths = new ArrayList<>();
        PictureAdapter adapter = new PictureAdapter(paths, activity);
        final int[] added = {-1};
        adapter.setActionListener(new PictureAdapter.ActionListener() {
            @Override
            public void onDelete(int position) {
            }

            @Override
            public void onAddClick(int position) {
                added[0] = position;
            }
        });
        // With no paths the grid shows only the add cell, so the count is 1 and tapping it reports
        // position 0.
        assertEquals(1, adapter.getItemCount());
        RecyclerView recyclerView = list(activity, adapter);
        recyclerView.getChildAt(0).performClick();
        assertEquals(0, added[0]);
        // The adapter reads the same list, so adding paths changes the count without a notify;
        // five paths give 5 items, the add cell no longer shown.
        paths.addAll(Arrays.asList("a", "b", "c", "d", "e"));
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void fileRowsShowDownloadProgressOrOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewFileEntity waiting = new PreviewFileEntity();
        waiting.setFile_name("a.pdf");
        PreviewFileEntity running = new PreviewFileEntity();
        running.setProgress(40);
        PreviewFileEntity done = new PreviewFileEntity();
        done.setProgress(100);
        // The 3 given here comes back as the type in the click callback, so tapping row 2 yields
        // "3:2".
        PreviewFileAdapter adapter = new PreviewFileAdapter(activity, 3);
        adapter.setData(Arrays.asList(waiting, running, done));
        final String[] tapped = new String[1];
        adapter.setOnPreviewClickListener((type, position) -> tapped[0] = type + ":" + position);
        RecyclerView recyclerView = list(activity, adapter);
        assertEquals("a.pdf", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals(activity.getString(R.string.file_download), ((TextView) recyclerView.getChildAt(0).findViewById(R.id.tv_file_action)).getText().toString());
        // Progress picks the action label: unset shows the download string, 40 shows "40%", 100
        // shows the open string.
        assertEquals("40%", ((TextView) recyclerView.getChildAt(1).findViewById(R.id.tv_file_action)).getText().toString());
        assertEquals(activity.getString(R.string.file_open), ((TextView) recyclerView.getChildAt(2).findViewById(R.id.tv_file_action)).getText().toString());
        recyclerView.getChildAt(2).performClick();
        assertEquals("3:2", tapped[0]);
    }

    @Test
    public void screenPanelReportsSingleChoicesAndTheTitleList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cn.edu.pellazo.aicfe.goots.bean.ScreenInfo info = new cn.edu.pellazo.aicfe.goots.bean.ScreenInfo();
        ScreenPopAdapter adapter = new ScreenPopAdapter(activity, info);
        final List<String> events = new ArrayList<>();
        // Mirrors each report into the bean as the screen would: type 4 carries the whole list of
        // chosen titles, other types a single index and value.
        adapter.setListener((type, index, data, titles) -> {
            events.add(type + ":" + index + ":" + data + ":" + titles);
            if (type == 4) {
                info.setTitle(titles);
            } else {
                info.setInfo(type, index, data);
            }
        });
        // the options the panel shows: the code list's once a sign-in has loaded it, else the resource's
        String[] titles = CodeListUtils.getTypeListWithAll(activity, CodeListUtils.professionalTitleHssType,
                R.array.teacher_title).toArray(new String[0]);
        // Group 0 starts on index 0, and choosing index 1 moves the single choice there.
        assertTrue(adapter.isChosen(0, 0));
        adapter.choose(0, 1);
        assertTrue(adapter.isChosen(0, 1));
        assertFalse(adapter.isChosen(0, 0));
        // The title group is multiple choice: choosing 1, then 2, then 1 again toggles 1 off and
        // leaves only titles[2]. The events so far are choose(0,1), choose(4,1) and choose(4,2),
        // so event 2 is the choice of index 2 with both titles then chosen.
        adapter.choose(4, 1);
        adapter.choose(4, 2);
        adapter.choose(4, 1);
        assertEquals(Arrays.asList(titles[2]), info.getTitle());
        adapter.choose(4, 0);
        assertTrue(adapter.isChosen(4, 0));
        assertEquals("4:2:" + titles[2] + ":[" + titles[1] + ", " + titles[2] + "]", events.get(2));
    }
}
