/*
 * Shows one teacher's closed lessons in a list and opens a replay when a row is tapped. The
 * teacher id comes in the starting intent, is read once in onCreate, and is added to the login
 * parameters of each request. Each load first shows the loading state. On a response it refills
 * the shared lesson list, notifies the adapter, and shows either the empty state or the content. A
 * network failure shows the failure state, and tapping that state loads again.
 */
package cn.edu.pellazo.aicfe.goots.ui.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.LessonAdapter2;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonListBean;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayWebActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A teacher's finished live lessons (the "直播课" row of the teacher page): the closed-lesson list
 * of the lesson service for that teacher; a tap opens the lesson's replay.
 */
public class TeacherCourseActivity extends AppCompatActivity implements ItemClickListener {

    /**
     * Extra key written by start and read back in onCreate; both sides must use the same string.
     */
    private static final String KEY_TEACHER_ID = "teacher_id";

    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<LessonInfo> lessons = new ArrayList<>();
    private LessonAdapter2 adapter;
    private LoadingView loadingView;
    private String teacherId;

    /**
     * Starting the screen through this method puts the teacher id under KEY_TEACHER_ID, where
     * onCreate looks for it.
     */
    public static void start(Activity activity, String teacherId) {
        Intent intent = new Intent(activity, TeacherCourseActivity.class);
        intent.putExtra(KEY_TEACHER_ID, teacherId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_course);
        ActivityHelper.configure(this);
        ViewUtils2.setupStatusBar(this, R.id.rl_teacher_course_title);
        // Null when the activity was started without the extra.
        teacherId = getIntent().getStringExtra(KEY_TEACHER_ID);
        findViewById(R.id.iv_teacher_course_back).setOnClickListener(v -> finish());
        loadingView = findViewById(R.id.loading_view);
        loadingView.setFailureOnClickListener(v -> loadLessons());
        RecyclerView recyclerView = findViewById(R.id.rv_teacher_course);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LessonAdapter2(this, this, lessons);
        // A load fetches a single list with no further pages, so the adapter is told there is
        // nothing more to load.
        adapter.setHasMore(false);
        recyclerView.setAdapter(adapter);
        loadLessons();
    }

    private void loadLessons() {
        loadingView.showState(LoadingView.STATE_LOADING);
        // Starts from the login parameters and adds the teacher id under the teacher_id key.
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("teacher_id", teacherId);
        ApiClient.createLessonService(LessonConferenceApi.class).getClosedLessons(params).enqueue(new Callback<LessonListBean>() {
            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                // The old rows are cleared even when the response is an error or has no list, so a
                // failed HTTP status ends in the empty state instead of leaving stale rows.
                lessons.clear();
                if (response.isSuccessful() && response.body() != null && response.body().getLesson_list() != null) {
                    lessons.addAll(response.body().getLesson_list());
                }
                adapter.notifyDataSetChanged();
                if (lessons.isEmpty()) {
                    loadingView.showState(LoadingView.STATE_EMPTY);
                } else {
                    loadingView.showContent();
                }
            }

            @Override
            public void onFailure(Call<LessonListBean> call, Throwable t) {
                // The rows from an earlier load stay in the list, under the failure state.
                loadingView.showState(LoadingView.STATE_FAILURE);
            }
        });
    }

    @Override
    public void onItemClick(View item, int position) {
        // Ignores positions at or past the end of the list, such as a row that is not backed by a
        // lesson.
        if (position < lessons.size()) {
            ReplayWebActivity.launch(this, lessons.get(position), true);
        }
    }
}
