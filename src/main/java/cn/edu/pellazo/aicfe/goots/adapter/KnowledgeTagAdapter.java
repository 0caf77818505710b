package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;

import java.util.List;

/** The knowledge points of a lesson as tags; the work is AppointmentDateAdapter's. */
public class KnowledgeTagAdapter extends AppointmentDateAdapter {

    public KnowledgeTagAdapter(Context context, List<String> items, int type) {
        super(context, items, type);
    }
}
