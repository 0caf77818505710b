/*
 * Shows teachers in a RecyclerView, one row per GuideTeacherInfo. The course and title codes are
 * turned into names through CodeDBManager and joined with the school name into one info line.
 * setData swaps the whole list and redraws it. The three listener fields are read when a tap
 * happens, not when a row is bound, so they can be set or changed at any time.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.listener.CoachSelectListener;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;

/**
 * Teachers with head image, name, subject, title and school. A tap on a row tells one item
 * listener (the OnItemClickListener, else the ItemClickListener); the coach button tells the
 * CoachSelectListener.
 */
public class TeacherListAdapter extends RecyclerView.Adapter<TeacherListAdapter.ViewHolder> {

    /**
     * Receives the tapped row view and its layout position at the moment of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final Context context;
    /**
     * Not final because setData replaces it.
     */
    private List<GuideTeacherInfo> teachers;
    private OnItemClickListener onItemClickListener;
    private ItemClickListener itemClickListener;
    private CoachSelectListener coachSelectListener;

    public TeacherListAdapter(Context context, List<GuideTeacherInfo> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    /**
     * The new list replaces the old reference without any diffing; null is allowed and shows no
     * rows.
     */
    public void setData(List<GuideTeacherInfo> teachers) {
        this.teachers = teachers;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCoachSelectListener(CoachSelectListener listener) {
        coachSelectListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final GuideTeacherInfo teacher = teachers.get(position);
        // Falls back to teacher_name when the real name is null or empty.
        holder.nameView.setText(TextUtils.isEmpty(teacher.getReal_name()) ? teacher.getTeacher_name() : teacher.getReal_name());
        StringBuilder info = new StringBuilder();
        // The parts keep this order: course name, title name, school name. Any part that is null
        // or empty is skipped.
        for (String part : new String[]{cn.edu.pellazo.aicfe.goots.db.CodeDBManager.getManager().getNameByCode(teacher.getCourse()), cn.edu.pellazo.aicfe.goots.db.CodeDBManager.getManager().getNameByCode(teacher.getProfessional_title()), teacher.getSchool_name()}) {
            if (!TextUtils.isEmpty(part)) {
                // The separator goes in only once something has been written. Example: course
                // "Maths", an empty title and school "No.1" give "Maths | No.1", with no leading
                // or doubled separator.
                info.append(info.length() == 0 ? "" : " | ").append(part);
            }
        }
        holder.infoView.setText(info);
        Glide.with(context).load(teacher.getIco_url()).placeholder(R.drawable.bg_avatar_placeholder)
                .error(R.drawable.bg_avatar_placeholder).into(holder.headView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, because rows may have moved since
                // binding.
                int pos = holder.getLayoutPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // At most one listener is told. OnItemClickListener takes precedence,
                // ItemClickListener is used only when the first is unset, and with neither set the
                // tap does nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, pos);
                }
            }
        });
        // Passes the teacher captured when this row was bound rather than looking it up by
        // position. Rebinding sets a fresh click listener, so the captured teacher follows the
        // row's current data.
        holder.coachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coachSelectListener != null) {
                    coachSelectListener.onCoachRequest(teacher);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as setData allows, counts as zero rows.
        return teachers == null ? 0 : teachers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView headView;
        final TextView nameView;
        final TextView infoView;
        final TextView coachView;

        ViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.iv_teacher_head);
            nameView = itemView.findViewById(R.id.tv_teacher_name);
            infoView = itemView.findViewById(R.id.tv_teacher_info);
            coachView = itemView.findViewById(R.id.tv_teacher_coach);
        }
    }
}
