/*
 * Shows the user's one-to-one coaching records in one of two modes, chosen by the unscored extra:
 * all records, or only those waiting for evaluation. onCreate connects the list to an inner
 * adapter that reads the activity's records list directly. loadRecords then fetches the matching
 * endpoint and refills that list. A tap opens the evaluation page in unscored mode and the message
 * page otherwise.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.LeaveMessageActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的辅导记录：列出做过的一对一辅导；unscored 为 true 时只列未评价的，点击去评价，否则点击进入留言
 */
public class MyCoachActivity extends BaseActivity {

    /**
     * Owned by the activity and read by RecordAdapter by index. Every change to it is followed by
     * a notify call on the adapter, or by nothing else touching the list.
     */
    private final List<CoachHistoryInfo> records = new ArrayList<>();
    private RecordAdapter adapter;
    private TextView emptyText;
    private boolean unscored;

    public static void start(Context context, boolean unscored) {
        Intent intent = new Intent(context, MyCoachActivity.class);
        intent.putExtra("unscored", unscored);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coach);
        // Falls back to the full history when the extra is missing.
        unscored = getIntent().getBooleanExtra("unscored", false);
        setTitleText(unscored ? "待评价的辅导" : "辅导记录");
        emptyText = findViewById(R.id.tv_empty);
        RecyclerView recordList = findViewById(R.id.rv_coach_record);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordAdapter();
        recordList.setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords() {
        LessonConferenceApi api = ApiClient.create(LessonConferenceApi.class);
        // Both endpoints take the same login parameters and return CoachHistoryBean, so everything
        // after this point is the same for both modes.
        Call<CoachHistoryBean> call = unscored
                ? api.getUnscoredConferences(AppPreferences.getInstance().getLoginParams())
                : api.getConferenceHistory(AppPreferences.getInstance().getLoginParams());
        // Each callback dismisses the indicator, so it ends whether the request succeeds or fails.
        showLoading();
        call.enqueue(new Callback<CoachHistoryBean>() {
            @Override
            public void onResponse(Call<CoachHistoryBean> call, Response<CoachHistoryBean> response) {
                dismissLoading();
                // Clearing before adding makes a reload replace the list. An error status or empty
                // body leaves the list empty, which shows the empty text.
                records.clear();
                if (response.isSuccessful() && response.body() != null && response.body().getConference() != null) {
                    records.addAll(response.body().getConference());
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<CoachHistoryBean> call, Throwable t) {
                dismissLoading();
                ToastHelper.showToastRes(R.string.connect_error);
                // On failure the earlier records stay, so the empty text appears only when nothing
                // was loaded before.
                emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void onRecordClick(CoachHistoryInfo record) {
        if (unscored) {
            EvaluateWebActivity.startCoachHistoryEvaluate(this, record);
        } else {
            LeaveMessageActivity.start(this, record);
        }
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {

        @NonNull
        @Override
        public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coach_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
            CoachHistoryInfo record = records.get(position);
            holder.teacherText.setText(record.getTeacher_name());
            holder.subjectText.setText(record.getSubject());
            // Clicks go through onRecordClick, which chooses evaluation or messages from the mode
            // the activity was started in.
            holder.itemView.setOnClickListener(v -> onRecordClick(record));
        }

        @Override
        public int getItemCount() {
            // Never null: the list is final and created together with the activity.
            return records.size();
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {
            TextView teacherText;
            TextView subjectText;

            RecordViewHolder(@NonNull View itemView) {
                super(itemView);
                teacherText = itemView.findViewById(R.id.tv_teacher_name);
                subjectText = itemView.findViewById(R.id.tv_subject);
            }
        }
    }
}
