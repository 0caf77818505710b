/*
 * Builds full-width, focusable popups that list SortEntity names, and shows them under an anchor
 * view. createListPopup is the shared builder: it fills the list, wraps the caller's click handler
 * so the popup closes on a pick, and attaches the dismiss listener. show and createSemesterPopup
 * only adapt those two hooks to their own listener interfaces. Each popup is returned unshown, so
 * the caller passes it to showAsDropDown.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;

/**
 * Filter popups: a list of SortEntity names that drops down below a bar; a pick tells the
 * listener and closes the popup, and closing it any way tells onDismiss. The show methods drop a
 * popup below its anchor, unless the activity is finishing.
 */
public class PopupUtils {

    public interface OnSelectListener {
        void onSelect(int position, SortEntity sort);

        void onDismiss();
    }

    public interface SemesterSelectListener {
        void onSemesterSelected(int position, SortEntity sort);

        void onDismiss();
    }

    /**
     * The position handed to clickListener is also an index into entities, because names is built
     * from entities in the same order.
     */
    private static PopupWindow createListPopup(Context context, final List<SortEntity> entities,
                                               final AdapterView.OnItemClickListener clickListener,
                                               PopupWindow.OnDismissListener dismissListener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_sort_list, null);
        ListView listView = contentView.findViewById(R.id.lv_popup_sort);
        List<String> names = new ArrayList<>();
        for (SortEntity entity : entities) {
            names.add(entity.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.item_popup_sort, R.id.tv_popup_sort_name, names));
        // The true flag makes the popup focusable, so it takes touches and the back key. Its width
        // matches the parent and its height wraps the list.
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with setOutsideTouchable, a background drawable, even a transparent one, lets a
        // touch outside the popup close it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because the popup is dismissed here as well, the dismiss listener runs for a
                // pick, not only for an outside touch or back.
                popup.dismiss();
                clickListener.onItemClick(parent, view, position, id);
            }
        });
        popup.setOnDismissListener(dismissListener);
        return popup;
    }

    public static PopupWindow show(Context context, final List<SortEntity> entities, final OnSelectListener listener) {
        return createListPopup(context, entities, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The names were copied when the popup was built, so entities must keep the same
                // order and size until the click arrives.
                listener.onSelect(position, entities.get(position));
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public static PopupWindow createSemesterPopup(Context context, final List<SortEntity> entities, final SemesterSelectListener listener) {
        return createListPopup(context, entities, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen semester is the one marked checked, which the badge list reads.
                for (int i = 0; i < entities.size(); i++) {
                    // Exactly one entry ends up checked. For example, with three semesters and a
                    // pick at 1, the flags become false, true, false.
                    entities.get(i).setChecked(i == position);
                }
                listener.onSemesterSelected(position, entities.get(position));
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public static void showAsDropDown(Context context, PopupWindow popup, View anchor, int x, int y) {
        // Returns without showing when the popup or anchor is null, or when the context is an
        // Activity that is finishing. Any other kind of context is not checked.
        if (popup == null || anchor == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // x and y are pixel offsets from the anchor's bottom-left corner.
        popup.showAsDropDown(anchor, x, y);
    }
}
