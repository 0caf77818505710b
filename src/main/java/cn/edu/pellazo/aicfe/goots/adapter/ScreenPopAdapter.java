/*
 * Shows one section per filter group, and a section's position is also its type index into
 * options, TITLES and ScreenInfo.getData. The option lists are built once in the constructor.
 * ScreenInfo holds the current choice and is only read here. A tap calls choose, which works out
 * the new value, reports it to the listener and rebinds that section without writing into
 * ScreenInfo. The highlight therefore follows what the caller writes into the held ScreenInfo or
 * passes in through setScreenInfo.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.ScreenInfo;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;

/**
 * The teacher search's filter panel, one section per ScreenInfo position: 0 grade, 1 subject,
 * 2 gender, 3 area, 4 title (several may be chosen), 5 honour. The options come from the code
 * table (falling back to the resource arrays), "全部" first. A tap tells the listener the section,
 * the option's index and name; for titles it hands the whole chosen list.
 */
public class ScreenPopAdapter extends RecyclerView.Adapter<ScreenPopAdapter.ViewHolder> {

    public interface ScreenPopListener {
        void onScreenChanged(int type, int index, String data, List<String> titles);
    }

    /**
     * Section headings, indexed in the same order as the option lists built in the constructor.
     */
    private static final int[] TITLES = {R.string.screen_grade, R.string.screen_subject, R.string.screen_gender,
            R.string.screen_area, R.string.screen_title, R.string.screen_honor};

    private final Context context;
    /**
     * Filled in the same order as TITLES, so the list index is the section type.
     */
    private final List<List<String>> options = new ArrayList<>();
    private ScreenInfo screenInfo;
    private ScreenPopListener listener;

    public ScreenPopAdapter(Context context, ScreenInfo screenInfo) {
        this.context = context;
        this.screenInfo = screenInfo;
        options.add(CodeListUtils.getTypeListWithAll(context, CodeListUtils.gradeType, R.array.grade));
        options.add(CodeListUtils.getTypeListWithAll(context, CodeListUtils.courseHssType, R.array.screen_subject_search));
        // Gender gets its leading option added by hand and then the list from getTypeList with no
        // code type; the copy into an ArrayList is needed because singletonList cannot take
        // addAll.
        options.add(new ArrayList<>(Collections.singletonList("全部")));
        options.get(2).addAll(CodeListUtils.getTypeList(context, "", R.array.gender));
        options.add(CodeListUtils.getTypeListWithAll(context, CodeListUtils.districtType, R.array.area));
        options.add(CodeListUtils.getTypeListWithAll(context, CodeListUtils.professionalTitleHssType, R.array.teacher_title));
        options.add(CodeListUtils.getTypeListWithAll(context, CodeListUtils.honoraryTitleType, R.array.teacher_honorary));
    }

    public void setScreenInfo(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
        notifyDataSetChanged();
    }

    public void setListener(ScreenPopListener listener) {
        this.listener = listener;
    }

    /** Whether an option is the chosen one of its section ("全部" when nothing is chosen). */
    boolean isChosen(int type, int index) {
        String name = options.get(type).get(index);
        // The title section allows several choices; every other section holds one value.
        if (type == 4) {
            List<String> titles = screenInfo.getTitle();
            // Example: titles [A, C] highlights A and C, while a null or empty list highlights
            // only index 0.
            return titles == null || titles.isEmpty() ? index == 0 : titles.contains(name);
        }
        String data = screenInfo.getData(type);
        // An empty value highlights index 0; any other value highlights the option whose text
        // equals it.
        return TextUtils.isEmpty(data) ? index == 0 : TextUtils.equals(data, name);
    }

    void choose(int type, int index) {
        String name = options.get(type).get(index);
        List<String> titles = null;
        if (type == 4) {
            // Works on a copy, so ScreenInfo's list is not changed here; index 0 clears all
            // titles, and any other option is removed if present and added if not.
            titles = screenInfo.getTitle() == null ? new ArrayList<String>() : new ArrayList<>(screenInfo.getTitle());
            if (index == 0) {
                titles.clear();
            } else if (!titles.remove(name)) {
                titles.add(name);
            }
        }
        if (listener != null) {
            // Index 0 is sent with null data; titles is null for every section except the title
            // section.
            listener.onScreenChanged(type, index, index == 0 ? null : name, titles);
        }
        // Rebinds only this section, which redraws its highlights from the current screenInfo.
        notifyItemChanged(type);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_screen_pop, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int type) {
        holder.titleView.setText(TITLES[type]);
        // A recycled section drops its old option views before the new ones are added.
        holder.optionsLayout.removeAllViews();
        List<String> names = options.get(type);
        for (int i = 0; i < names.size(); i++) {
            final int index = i;
            TextView option = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag, holder.optionsLayout, false);
            option.setText(names.get(i));
            // The tag's selected state shows whether the option is chosen.
            option.setSelected(isChosen(type, i));
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(type, index);
                }
            });
            holder.optionsLayout.addView(option);
        }
    }

    @Override
    public int getItemCount() {
        // One section per option list, six in all.
        return options.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final FlexboxLayout optionsLayout;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_screen_title);
            optionsLayout = itemView.findViewById(R.id.fl_screen_options);
        }
    }
}
