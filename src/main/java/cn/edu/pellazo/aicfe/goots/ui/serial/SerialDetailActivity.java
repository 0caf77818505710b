/*
 * Shows one series lesson's detail screen (cover, subject, synopsis and teacher card), with a
 * catalog fragment below and a button to apply for or cancel the series. onCreate reads the lesson
 * id and an optional lesson object from the intent, builds the views, fills them at once when the
 * passed lesson has a teacher, then asks the server for the apply state. The catalog fragment's
 * listener later supplies the lesson, which replaces the field and refills the views. The button's
 * own label holds the apply state that the click handler reads, and each of the three network
 * calls rewrites that label on success.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTeacherBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialLessonApplyBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.event.SerialApplyRefreshEvent;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;

import com.wutong.imagesharelib.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 系列课程详情
 */
public class SerialDetailActivity extends BaseActivity {

    private RelativeLayout teacherInfoLayout;
    private ImageView coverImage;
    private TextView subjectText;
    private TextView teacherInfoText;
    private TextView schoolText;
    private ImageView headImage;
    private TextView briefText;
    private TextView applyButton;
    /**
     * Series id from the intent extra. Each of the three requests sends it as serial_lesson_id,
     * and it is also passed to the catalog fragment.
     */
    private String serialLessonId;
    private SerialCatalogFragment catalogFragment;
    /**
     * Current lesson data. It starts as the intent extra, which may be null, and is replaced each
     * time the catalog fragment reports a lesson.
     */
    private SerialLessonBean serialLesson;

    /**
     * Sets the button from the server's Boolean. Only a body equal to TRUE shows the apply label
     * with the base background. FALSE or a null body shows the applied label in grey. A failed
     * call or non-2xx code leaves the label unchanged and shows a toast.
     */
    private void loadApplyState(){
        Map<String, Object> params = new HashMap<>();
        params.put("serial_lesson_id", serialLessonId);

        ApiClient.createService(CoachClaimApi.class).getSerialApplyState(params)
                .enqueue(new Callback<Boolean>() {
                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        ToastUtils.show(context,"获取系列课报名状态失败");
                        LogUtils.errorAt("SerialDetailActivity", "getApplyState onFailure", "t="+t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        if(response.isSuccessful()){
                            // Boolean.TRUE.equals avoids unboxing a null body, which would throw;
                            // a null body simply takes the else branch.
                            if (Boolean.TRUE.equals(response.body())){
                                applyButton.setText("报名系列课");
                                applyButton.setBackgroundResource(R.drawable.shape_radius100_solid_base);
                            }else {
                                applyButton.setText("已报名");
                                applyButton.setBackgroundResource(R.drawable.shape_radius100_solid_c0c4cc);
                            }
                        }else {
                            ToastUtils.show(context,"获取系列课报名状态失败");
                            LogUtils.errorAt("SerialDetailActivity", "getApplyState onResponse", "code="+response.code());

                        }
                    }
                });
    }

    private void initViews(){
        coverImage = findViewById(R.id.iv_cover);
        subjectText = findViewById(R.id.tv_subject);
        headImage = findViewById(R.id.iv_head_image);
        teacherInfoText = findViewById(R.id.tv_teacher_info);
        schoolText = findViewById(R.id.tv_school);
        ImageView nextIcon = findViewById(R.id.iv_next);
        teacherInfoLayout = findViewById(R.id.rl_teacher_info);
        briefText = findViewById(R.id.tv_course_brief);
        FrameLayout flContainer = findViewById(R.id.fl_container);
        applyButton = findViewById(R.id.tv_apply_series);
        //添加fragment
        catalogFragment = SerialCatalogFragment.newInstance(serialLessonId);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_container, catalogFragment);
        fragmentTransaction.commit();
        // The listener may fire after onCreate's own fill, so it overwrites serialLesson and
        // redraws every field from the new data.
        catalogFragment.setListener((SerialLessonBean lesson)-> {
            this.serialLesson = lesson;
            //根据系列课状态决定是否显示报名按钮
            applyButton.setVisibility(serialLesson.getStatus()==3?View.GONE:View.VISIBLE);
            fillLessonInfo();
        });
        applyButton.setOnClickListener((View v)->{
            // The click reads the visible label as the state, so the label strings here and in the
            // callbacks must stay identical. The applied label triggers a cancel; any other text
            // triggers an apply.
            if(applyButton.getText().toString().equals("已报名")){
                cancelSerial();
            } else {
                //报名
                applySerial();
            }
        });
        //查看老师详情
        teacherInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // serialLesson stays null until the intent extra or the fragment provides it. In
                // that case the teacher id stays empty and nothing opens.
                SerialItemTeacherBean teacher = serialLesson != null ? serialLesson.getTeacher() : null;
                String teacherId = "";
                if(teacher!= null && !TextUtils.isEmpty(teacher.getId())){
                    teacherId = teacher.getId();
                }
                if(!TextUtils.isEmpty(teacherId)){
                    TeacherInfoActivity.start(activity,teacherId);
                }
            }
        });
    }
    /**
     * Requires serialLesson to be non-null. An empty title or cover leaves the previous title and
     * image in place, while an empty subject or synopsis clears its text.
     */
    private void fillLessonInfo(){
        //设置标题
        if(!TextUtils.isEmpty(serialLesson.getTitle())) {
            setTitleText(serialLesson.getTitle());
        }
        //课程名称
        if (!TextUtils.isEmpty(serialLesson.getCourse())) {
            // Course holds a code; the display name comes from the local code table.
            subjectText.setText(CodeDBManager.getManager().getNameByCode(serialLesson.getCourse()));
            subjectText.setVisibility(View.VISIBLE);
        }else {
            subjectText.setText("");
            subjectText.setVisibility(View.GONE);
        }
        // 显示系列课封面
        if(!TextUtils.isEmpty(serialLesson.getCoverImg())){
            ImageLoader.getInstance().loadImage(context, serialLesson.getCoverImg(), coverImage, R.mipmap.ic_course_1);
        }
        //显示课程简介
        if(!TextUtils.isEmpty(serialLesson.getSynopsis())){
            briefText.setText(serialLesson.getSynopsis());
        }else {
            briefText.setText("");
        }

        // 显示老师信息
        if (serialLesson.getTeacher() != null) {
            SerialItemTeacherBean teacherBean = serialLesson.getTeacher();
            //老师头像
            if ("女".equals(teacherBean.getSex())){
                headImage.setImageResource(R.mipmap.icon_head_portrait_woman);
            } else {
                headImage.setImageResource(R.mipmap.icon_head_portrait_man);
            }
            //老师：姓名/课程/荣誉头衔
            StringBuilder teacherInfoStr = new StringBuilder();
            teacherInfoStr.append(teacherBean.getRealName());
            if(!TextUtils.isEmpty(teacherBean.getCourse())
                    && !TextUtils.isEmpty(CodeDBManager.getManager().getNameByCode(teacherBean.getCourse()))){
                if(!TextUtils.isEmpty(teacherInfoStr.toString())){
                    teacherInfoStr.append(" / ");
                    teacherInfoStr.append(CodeDBManager.getManager().getNameByCode(teacherBean.getCourse()));
                } else {
                    teacherInfoStr.append(CodeDBManager.getManager().getNameByCode(teacherBean.getCourse()));
                }
            }
            if(teacherBean.getHonoraryTitleList()!=null && teacherBean.getHonoraryTitleList().size()>0
                    && !TextUtils.isEmpty(CodeDBManager.getManager().getNameByCode(teacherBean.getHonoraryTitleList().get(0)))){
                if(!TextUtils.isEmpty(teacherInfoStr.toString())){
                    teacherInfoStr.append(" / ");
                    teacherInfoStr.append(CodeDBManager.getManager().getNameByCode(teacherBean.getHonoraryTitleList().get(0)));
                } else {
                    teacherInfoStr.append(CodeDBManager.getManager().getNameByCode(teacherBean.getHonoraryTitleList().get(0)));
                }
            }
            teacherInfoText.setText(teacherInfoStr.toString());

            //地区学校
            StringBuilder schoolStr = new StringBuilder();
            schoolStr.append(CodeDBManager.getManager().getNameByCode(teacherBean.getAreaCode()));
            if(!TextUtils.isEmpty(schoolStr.toString())){
                schoolStr.append(" ");
                schoolStr.append(teacherBean.getSchoolName());
            } else {
                schoolStr.append(teacherBean.getSchoolName());
            }
            schoolText.setText(schoolStr.toString());
        }
    }

    /**
     * Sends the apply request. A 2xx response switches the button to the applied label and grey
     * background; otherwise it toasts and logs the code or error message.
     */
    public void applySerial(){
        Map<String, Object> params = new HashMap<>();
        params.put("serial_lesson_id", serialLessonId);
        ApiClient.createService(CoachClaimApi.class).applySerialLesson(params)
                .enqueue(new Callback<SerialLessonApplyBean>() {
                    @Override
                    public void onFailure(Call<SerialLessonApplyBean> call, Throwable t) {
                        ToastUtils.show("报名失败，请重试。");
                        LogUtils.errorAt("SerialDetailActivity", "applySeries onFailure", "t="+t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<SerialLessonApplyBean> call, Response<SerialLessonApplyBean> response) {
                        if(response.isSuccessful()){
                            applyButton.setText("已报名");
                            applyButton.setBackgroundResource(R.drawable.shape_radius100_solid_c0c4cc);
                        }else {
                            ToastUtils.show("报名失败，请重试。");
                            LogUtils.errorAt("SerialDetailActivity", "applySeries onResponse", "code="+response.code());
                        }
                    }
                });
    }
    /**取消报名*/
    public void cancelSerial(){
        Map<String, Object> params = new HashMap<>();
        params.put("serial_lesson_id", serialLessonId);
        ApiClient.createService(CoachClaimApi.class).cancelSerialLesson(params)
                .enqueue(new Callback<SerialLessonApplyBean>() {
                    @Override
                    public void onFailure(Call<SerialLessonApplyBean> call, Throwable t) {
                        ToastUtils.show("取消报名错误，请重试。");
                        LogUtils.errorAt("SerialDetailActivity", "cancelSeries onFailure", t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<SerialLessonApplyBean> call, Response<SerialLessonApplyBean> response) {
                        if(response.isSuccessful()){
                            applyButton.setText("报名系列课");
                            applyButton.setBackgroundResource(R.drawable.shape_radius100_solid_base);
                            // Only a successful cancel posts SerialApplyRefreshEvent so EventBus
                            // subscribers can refresh; a successful apply posts nothing.
                            EventBus.getDefault().post(new SerialApplyRefreshEvent());
                        }else {
                            ToastUtils.show("取消报名失败，请重试。");
                            LogUtils.errorAt("SerialDetailActivity", "cancelSeries onResponse", "code="+response.code());
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // catalogFragment is created in initViews during onCreate, so it exists before any result
        // arrives. The result is forwarded so the fragment sees the same request and result codes.
        catalogFragment.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views.
        setContentView(R.layout.activity_serial_detail);
        serialLessonId = getIntent().getStringExtra("serial_lesson_id");
        serialLesson = (SerialLessonBean) getIntent().getSerializableExtra("serial_lesson_bean");

        initViews();
        // Fills early only when the passed lesson carries a teacher; otherwise the screen waits
        // for the fragment's listener.
        if(serialLesson!=null && serialLesson.getTeacher() !=null) {
            fillLessonInfo();
        }
        // Runs after initViews because its callback writes to applyButton.
        loadApplyState();
    }
}
