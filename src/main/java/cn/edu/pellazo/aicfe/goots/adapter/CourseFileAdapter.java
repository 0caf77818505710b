/*
 * Shows file rows from a list whose elements may be any of four bean classes. nameOf and
 * progressOf pick the fields by checking each element's runtime class, and bind turns the progress
 * into the action label. A tap goes through onItemTapped, which tells the action listener the
 * adapter's type and the position. For a CourseFiles element it also tells the file listener.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.CourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsMicroCourseBean;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;

/**
 * Files of a course: coursewares (type 1), study materials (type 2), preview files (type 3) or
 * lesson files. Each row shows the file name and its state: "下载" at progress 0, the percent
 * while it downloads, "打开" at 100. A tap tells the listener the list type and the row.
 */
public class CourseFileAdapter extends RecyclerView.Adapter<CourseFileAdapter.ViewHolder> {

    public interface OnItemActionListener {
        void onItemAction(int type, int position);
    }

    public interface OnFileClickListener {
        void onFileClick(CourseFiles info);
    }

    private final Context context;
    private final int type;
    /**
     * Any element type is accepted; an element of none of the four classes shows String.valueOf of
     * itself and counts as progress 0.
     */
    private List<?> items = new ArrayList<>();
    private OnItemActionListener itemActionListener;
    private OnFileClickListener fileClickListener;

    public CourseFileAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Uses type 0 for the lesson file list.
     */
    public CourseFileAdapter(Context context, List<CourseFiles> files) {
        this(context, 0);
        items = files;
    }

    /**
     * This and the three setters below all replace the same list without notifying; the caller
     * must notify.
     */
    public void setData(List<?> items) {
        this.items = items;
    }

    public void setMaterialData(List<?> items) {
        this.items = items;
    }

    public void setCoursewares(List<?> items) {
        this.items = items;
    }

    public void setStudyMaterials(List<?> items) {
        this.items = items;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        fileClickListener = listener;
    }

    /**
     * Both listeners can fire for one tap, the action listener first. Being protected, a subclass
     * can change what a tap does.
     */
    protected void onItemTapped(int position) {
        Object item = items.get(position);
        if (itemActionListener != null) {
            itemActionListener.onItemAction(type, position);
        }
        if (fileClickListener != null && item instanceof CourseFiles) {
            fileClickListener.onFileClick((CourseFiles) item);
        }
    }

    /**
     * Courseware and study material names come from their source file name through
     * FileUtils.getFileName. A preview file's name is used as stored, and a CourseFiles name is
     * taken from its image url.
     */
    static String nameOf(Object item) {
        if (item instanceof GootsMicroCourseBean.CoursewaresBean) {
            return FileUtils.getFileName(((GootsMicroCourseBean.CoursewaresBean) item).getSource_file_name());
        } else if (item instanceof GootsMicroCourseBean.StudyMaterialsBean) {
            return FileUtils.getFileName(((GootsMicroCourseBean.StudyMaterialsBean) item).getSource_file_name());
        } else if (item instanceof PreviewFileEntity) {
            return ((PreviewFileEntity) item).getFile_name();
        } else if (item instanceof CourseFiles) {
            return FileUtils.getFileName(((CourseFiles) item).getImgurl());
        }
        return String.valueOf(item);
    }

    /**
     * Elements of an unknown class report 0, which shows the download label.
     */
    static int progressOf(Object item) {
        if (item instanceof GootsMicroCourseBean.CoursewaresBean) {
            return ((GootsMicroCourseBean.CoursewaresBean) item).getProgress();
        } else if (item instanceof GootsMicroCourseBean.StudyMaterialsBean) {
            return ((GootsMicroCourseBean.StudyMaterialsBean) item).getProgress();
        } else if (item instanceof PreviewFileEntity) {
            return ((PreviewFileEntity) item).getProgress();
        } else if (item instanceof CourseFiles) {
            return ((CourseFiles) item).getProgress();
        }
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Object item = items.get(position);
        holder.nameView.setText(nameOf(item));
        int progress = progressOf(item);
        // Progress 100 or more shows the open label, 1 to 99 shows the percent, and 0 or a
        // negative value shows the download label. For example, 37 shows "37%" and 100 shows the
        // open label.
        if (progress >= 100) {
            holder.actionView.setText(R.string.file_open);
        } else if (progress > 0) {
            holder.actionView.setText(progress + "%");
        } else {
            holder.actionView.setText(R.string.file_download);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time; NO_POSITION during a removal is ignored.
                int pos = holder.getLayoutPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    onItemTapped(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView actionView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_file_name);
            actionView = itemView.findViewById(R.id.tv_file_action);
        }
    }
}
