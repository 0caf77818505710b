/*
 * Holds the four views of an item_lesson row, looked up once when the holder is created.
 * LessonAdapter2 and NotStartLessonAdapter then refill them on each bind without repeating the
 * lookups.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;

/** The views of a lesson row (item_lesson): cover, name, time and state. */
class LessonRowHolder extends RecyclerView.ViewHolder {
    final ImageView coverView;
    final TextView nameView;
    final TextView timeView;
    final TextView stateView;

    /**
     * Package-private, so only adapters in this package create it.
     */
    LessonRowHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.iv_lesson_cover);
        nameView = itemView.findViewById(R.id.tv_lesson_name);
        timeView = itemView.findViewById(R.id.tv_lesson_time);
        stateView = itemView.findViewById(R.id.tv_lesson_state);
    }
}
