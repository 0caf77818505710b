package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * A grid of text options (subjects, grades, types) of which one is selected; a tap selects the
 * option and tells the listener its position and text.
 */
public class OptionGridAdapter extends BaseAdapter {

    public interface ScreenSubjectListener {
        void onScreenSelected(int position, String text);
    }

    private final Context context;
    private final String[] options;
    private int selectedPosition = -1;
    private ScreenSubjectListener screenSubjectListener;

    public OptionGridAdapter(Context context, String[] options) {
        this.context = context;
        this.options = options == null ? new String[0] : options;
    }

    public void setScreenSubjectListener(ScreenSubjectListener listener) {
        screenSubjectListener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Called on a tap after the selection moved there. */
    protected void onSelected(int position, String text) {
        if (screenSubjectListener != null) {
            screenSubjectListener.onScreenSelected(position, text);
        }
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public String getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
        textView.setText(options[position]);
        // GridView resets each child's selected state when it lays it out; activated it leaves alone.
        textView.setActivated(position == selectedPosition);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                onSelected(position, options[position]);
            }
        });
        return textView;
    }
}
