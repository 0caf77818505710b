/*
 * Renders a series course's catalog. Each row's look and click are chosen by the task's
 * targetType: live_lesson, test, resource, subscribe (a coach), discussion, or anything else as a
 * study material. The task's object is converted to the bean of that type by objectAs, and the
 * listener receives the row's position at click time along with the task and its bean. Material
 * rows show download and preview buttons and a download state, and leave the row itself without a
 * click. Every bind resets the views it may have changed, because holders are reused across types.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemDiscussionBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemLiveLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemResourceBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialLessonItemBean;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;

/**
 * 系列课目录：按任务类型（直播课、测试、资源、一对一辅导、讨论、学习资料）显示一行，点击交给目录页
 */
public class SerialCatalogAdapter extends RecyclerView.Adapter<SerialCatalogAdapter.Holder> {
    /**
     * One callback per task type. Material rows use onDownloadClick and onPreviewClick instead of
     * a row click.
     */
    public interface OnItemClickListener {
        void onLiveLessonClick(int position, SerialLessonItemBean item, SerialItemLiveLessonBean bean);

        void onTestClick(int position, SerialLessonItemBean item, SerialItemTestBean bean, boolean finished);

        void onResourceClick(int position, SerialLessonItemBean item, SerialItemResourceBean bean);

        void onCoachClick(int position, SerialLessonItemBean item, GuideTeacherInfo bean);

        void onDownloadClick(int position, SerialLessonItemBean item);

        void onDiscussionClick(int position, SerialLessonItemBean item, SerialItemDiscussionBean bean);

        void onPreviewClick(int position, SerialLessonItemBean item);
    }

    private final Context context;
    private final List<SerialLessonItemBean> items;
    private final OnItemClickListener listener;

    public SerialCatalogAdapter(Context context, List<SerialLessonItemBean> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** The task's object arrives untyped; it is read as the bean of its type through JSON. */
    private static <T> T objectAs(SerialLessonItemBean item, Class<T> type) {
        // The result is null when the task has no object. It is a direct cast when the object is
        // already of the wanted type. Anything else is written to JSON and read back as that type.
        Object object = item.getObject();
        if (object == null) {
            return null;
        }
        if (type.isInstance(object)) {
            return type.cast(object);
        }
        return JsonUtils2.fromJson(JsonUtils2.toJson(object), type);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_serial_catalog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SerialLessonItemBean item = items.get(position);
        // A null type becomes "", which falls to the material branch.
        String type = item.getTargetType() == null ? "" : item.getTargetType();
        // Holders are reused, so the optional buttons and the state text are reset before each
        // type sets its own.
        holder.download.setVisibility(View.GONE);
        holder.preview.setVisibility(View.GONE);
        holder.state.setText("");
        String title;
        View.OnClickListener click;
        switch (type) {
            case "live_lesson": {
                SerialItemLiveLessonBean bean = objectAs(item, SerialItemLiveLessonBean.class);
                title = bean == null ? "" : bean.getTitle();
                // The bean may be null here and is passed to the listener as it is.
                click = v -> listener.onLiveLessonClick(holder.getAdapterPosition(), item, bean);
                break;
            }
            case "test": {
                SerialItemTestBean bean = objectAs(item, SerialItemTestBean.class);
                title = context.getString(R.string.serial_item_test);
                if (item.getCorrectRate() != null) {
                    // The correct rate is a fraction shown as a rounded percentage; for example,
                    // 0.756 becomes 76%.
                    holder.state.setText(Math.round(item.getCorrectRate() * 100) + "%");
                }
                click = v -> {
                    if (bean != null) {
                        // A click does nothing when the test bean could not be read. The test
                        // counts as finished only when isComplete equals 1.
                        listener.onTestClick(holder.getAdapterPosition(), item, bean, item.getIsComplete() == 1);
                    }
                };
                break;
            }
            case "resource": {
                SerialItemResourceBean bean = objectAs(item, SerialItemResourceBean.class);
                title = bean == null ? "" : bean.getTitle();
                click = v -> listener.onResourceClick(holder.getAdapterPosition(), item, bean);
                break;
            }
            case "subscribe": {
                GuideTeacherInfo bean = objectAs(item, GuideTeacherInfo.class);
                title = context.getString(R.string.serial_item_coach);
                click = v -> listener.onCoachClick(holder.getAdapterPosition(), item, bean);
                break;
            }
            case "discussion": {
                SerialItemDiscussionBean bean = objectAs(item, SerialItemDiscussionBean.class);
                title = bean == null ? "" : bean.getTitle();
                click = v -> {
                    if (bean != null) {
                        listener.onDiscussionClick(holder.getAdapterPosition(), item, bean);
                    }
                };
                break;
            }
            default: {
                // A study material: its file is the task's target value.
                title = context.getString(R.string.serial_item_material);
                holder.download.setVisibility(View.VISIBLE);
                holder.preview.setVisibility(View.VISIBLE);
                // A progress of 100 or more shows the downloaded text, 1 to 99 shows a percentage
                // such as "42%", and 0 or less shows nothing.
                holder.state.setText(item.getProgress() >= 100 ? context.getString(R.string.serial_item_downloaded)
                        : item.getProgress() > 0 ? item.getProgress() + "%" : "");
                holder.download.setOnClickListener(v -> listener.onDownloadClick(holder.getAdapterPosition(), item));
                holder.preview.setOnClickListener(v -> listener.onPreviewClick(holder.getAdapterPosition(), item));
                // A null listener removes any row click left by a previous type bound to this
                // holder.
                click = null;
                break;
            }
        }
        holder.title.setText(title);
        holder.itemView.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView state;
        final TextView download;
        final TextView preview;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            state = view.findViewById(R.id.tv_state);
            download = view.findViewById(R.id.tv_download);
            preview = view.findViewById(R.id.tv_preview);
        }
    }
}
