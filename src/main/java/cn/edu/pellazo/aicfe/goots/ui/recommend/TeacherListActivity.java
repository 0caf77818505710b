/*
 * Shows the teachers whose ids arrive as one comma-separated string in the "ids" extra, and opens
 * a teacher's details when a row is tapped. onCreate wires the list and passes the extra to
 * loadTeachers, which asks MasterApi.getMasterInfos for those teachers and puts the returned items
 * into the shared teachers list. The inner adapter reads only that list, so every change to it is
 * followed by notifyDataSetChanged. The empty text appears when no ids were given, when the answer
 * holds no items, or when the request fails while the list is still empty.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.TeacherListBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 指定老师列表（外部跳转 tutor_list 打开）：按 ids（逗号分隔）查询老师，点击进入老师详情
 */
public class TeacherListActivity extends BaseActivity {

    /**
     * Shared by the response callback, which fills it, and the adapter, which reads it. The
     * adapter must be notified after each change.
     */
    private final List<GuideTeacherInfo> teachers = new ArrayList<>();
    private TeacherAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses a layout that must contain tv_empty and rv_coach_record, both of which are looked
        // up below.
        setContentView(R.layout.activity_my_coach);
        setTitleText("辅导老师");
        emptyText = findViewById(R.id.tv_empty);
        RecyclerView list = findViewById(R.id.rv_coach_record);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TeacherAdapter();
        list.setAdapter(adapter);
        // A missing extra gives null, which loadTeachers treats like an empty string: the empty
        // text shows and no request is sent.
        loadTeachers(getIntent().getStringExtra("ids"));
    }

    private void loadTeachers(String ids) {
        // Both null and "" stop here, before the loading dialog is shown, so there is nothing to
        // dismiss.
        if (TextUtils.isEmpty(ids)) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ids", ids);
        showLoading();
        // enqueue runs the request asynchronously. Retrofit on Android delivers onResponse and
        // onFailure on the main thread, which is why they touch views directly.
        ApiClient.create(MasterApi.class).getMasterInfos(params).enqueue(new Callback<TeacherListBean>() {
            @Override
            public void onResponse(Call<TeacherListBean> call, Response<TeacherListBean> response) {
                dismissLoading();
                // Clearing first makes each answer replace the list. An unsuccessful answer, or
                // one without a body or items, leaves the list empty and shows the empty text.
                teachers.clear();
                if (response.isSuccessful() && response.body() != null && response.body().getItems() != null) {
                    teachers.addAll(response.body().getItems());
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(teachers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<TeacherListBean> call, Throwable t) {
                dismissLoading();
                ToastHelper.showToastRes(R.string.connect_error);
                // The list is not cleared here, so rows that were already loaded stay visible, and
                // the empty text appears only if nothing was loaded before.
                emptyText.setVisibility(teachers.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherViewHolder> {

        @NonNull
        @Override
        public TeacherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TeacherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coach_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TeacherViewHolder holder, int position) {
            GuideTeacherInfo teacher = teachers.get(position);
            holder.nameText.setText(teacher.getReal_name());
            holder.schoolText.setText(teacher.getSchool_name());
            // The teacher is captured at bind time, and its id is handed to TeacherInfoActivity.
            holder.itemView.setOnClickListener(v -> TeacherInfoActivity.start(TeacherListActivity.this, teacher.getId()));
        }

        @Override
        public int getItemCount() {
            return teachers.size();
        }

        class TeacherViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView schoolText;

            TeacherViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_teacher_name);
                // The school name is shown in the view whose id is tv_subject.
                schoolText = itemView.findViewById(R.id.tv_subject);
            }
        }
    }
}
