/*
 * Runs a screen for posting a new question or editing an existing one, with a title, a
 * description, a subject, a visibility range, up to five pictures and an optional textbook
 * chapter. A debounced submit tap starts one asynchronous chain: a knowledge lookup, form
 * validation, confirmation, a sensitive-word check, then picture uploads one at a time through
 * handler message 10002. Post mode then looks for similar questions and resources before creating
 * the question, while edit mode sends an update. The steps share chapter, imagePaths, uploadIndex,
 * uploadedAttachments, courseCode, targetRange and loadingDialog.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import com.lcw.library.imagepicker.ImagePicker;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.SensitiveWordsResult;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.UnitKnowledgeBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.crop.TakePhotoActivity;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsConfigResult;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsUploader;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.ResourceApi;
import cn.edu.pellazo.aicfe.goots.api.TeachingMaterialApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.ImageGridAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachDentryInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachSessionInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.CodeTitleInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionModifyInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostResponse;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionTypeParam;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqCenterBookChapter2Fragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqClassSettingBookChapterFilter2Fragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqClassSettingBookChapterFilter3Fragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.SensitiveWordChecker;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import com.google.gson.Gson;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both listener interfaces so the chapter fragment and the filter fragment can report
 * cancel, back and confirm events here. Each handler pops the fragment's back-stack entry by its
 * class name.
 */
public class FaqAskModifyQuestion2Activity extends BaseSwipeBackActivity implements
        FaqCenterBookChapter2Fragment.ChapterListener,
        FaqClassSettingBookChapterFilter3Fragment.OnFilterFragmentListener {
    private LinearLayout subjectLayout;
    private TextView subjectText;
    private TextView nextText;
    private LinearLayout inputAreaLayout;
    private View popupView;
    private PopupWindow popupWindow;
    /**
     * Holds local file paths for new pictures and, in edit mode, the server URLs of existing
     * attachments. The adapter and the image picker work on this same list instance. The variable
     * is never reassigned, so it stays the ArrayList created here, and the five-picture cap is
     * enforced where entries are added.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Replaced by the list returned from the image picker under request code 1, then copied into
     * imagePaths.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();
    private RecyclerView pictureRecycler;
    private ImageGridAdapter pictureAdapter;
    private RelativeLayout anchorLayout;
    private LinearLayout addTextbookLayout;
    /**
     * Starts as "CN" and is overwritten in edit mode by the original question's course, or by a
     * pick from the subject popup.
     */
    private String courseCode = "CN";
    private QuestionItemBean questionItem;
    /**
     * Read from the "question_operate_type" extra; "post" selects new-question mode, and any other
     * value, null included, selects edit mode.
     */
    private String operateType;
    /**
     * Created on demand by showChapterPicker or fetchKnowledgeAndValidate, and replaced by
     * fragment callbacks. Its course, period, textbook, chapter and knowledge values feed the
     * resource search.
     */
    private RoleMaterialBean.ClassBookChapter chapter;
    /**
     * Set in onCreate to the most recently created instance of this screen.
     */
    public static FaqAskModifyQuestion2Activity instance;
    private TextView rightTitleText;
    private TextView titleText;
    private EditText describeInput;
    private EditText titleInput;
    private TextView tipText;
    private RadioGroup radioGroupState;
    private String eduPeriod;
    private LoadingDialog loadingDialog;
    /**
     * One of "all", "student_visible" or "teacher_visible", set by the radio group; in edit mode
     * it starts from the original question.
     */
    private String targetRange = "all";
    /**
     * Deserialized from the "question_detail_info" extra. Its attachments decide which picture
     * URLs are skipped on upload and which ids are reported as deleted.
     */
    private AnswerItemModel originalQuestion;
    /**
     * Reset to an empty list whenever a subject is picked; only entries flagged hidden are turned
     * into question-type parameters.
     */
    private List<CodeTitleInfo> codeTitles;
    private FragmentManager fragmentManager;
    private FaqCenterBookChapter2Fragment chapterFragment;
    private LinearLayout chapterLayout;
    private ImageView backButton;
    private String ability;
    /**
     * Created with the no-argument constructor during construction on the main thread, so messages
     * run on the main looper. Message 10001 opens the picture picker and 10002 advances the upload
     * sequence.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    showAttachmentPicker();
                    break;
                case 10002:
                    processNextUpload();
                    break;
            }
        }
    };
    /**
     * Camera and external-storage permissions, checked once in onCreate.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Rebuilt on each call to requestPermissions so it lists only the permissions still not
     * granted.
     */
    List<String> missingPermissions = new ArrayList<>();
    /**
     * Index into imagePaths of the next picture to process. It is reset to 0 before every submit
     * run, so a retry starts again from the first picture.
     */
    private int uploadIndex = 0;
    /**
     * Collects upload results only for newly uploaded pictures; existing server pictures are
     * skipped and never added here.
     */
    private List<AttachUploadInfo> uploadedAttachments = new ArrayList<>();

    /**
     * Searches for at most six resources, starting at offset 0 and sorted by most played, adding
     * each chapter filter only when non-empty. Every outcome reaches handleRecommendResult, with
     * null resources on failure, so a failed search never stops the post. The caller chain
     * guarantees chapter is non-null, because fetchKnowledgeAndValidate creates it first.
     */
    private void loadRecommendResources(QuestionPostInfo questionPostInfo, SlpFaqRecommendQuestionsBean result, List<AttachUploadInfo> attachments) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(chapter.getCourse())) {
            params.put("course", chapter.getCourse());
        }
        if (!TextUtils.isEmpty(chapter.getEdu_period())) {
            params.put("edu_period", chapter.getEdu_period());
        }
        params.put("exclude", String.valueOf(false));
        params.put("limit", String.valueOf(6));
        params.put("offset", String.valueOf(0));
        params.put("no_course_type", "NONE");
        params.put("sort_type", "most_play");
        if (!TextUtils.isEmpty(ability)) {
            params.put("ability", ability);
        }
        if (!TextUtils.isEmpty(chapter.getTextbook_id())) {
            params.put("textbook_id", chapter.getTextbook_id());
        }
        if (!TextUtils.isEmpty(chapter.getChapterId())) {
            params.put("chapter_ids", chapter.getChapterId());
        }
        if (!TextUtils.isEmpty(chapter.getKnowledgeId())) {
            params.put("knowledge", chapter.getKnowledgeId());
        }
        // A network failure and a non-success status are treated alike: both pass null resources
        // onward.
        ApiClient.createResourceService(ResourceApi.class).searchResourceList(params)
                .enqueue(new Callback<ResourceListBean>() {
                    @Override
                    public void onFailure(Call<ResourceListBean> call, Throwable t) {
                        handleRecommendResult(questionPostInfo, result, null, attachments);
                    }

                    @Override
                    public void onResponse(Call<ResourceListBean> call, Response<ResourceListBean> response) {
                        if (response.isSuccessful()) {
                            handleRecommendResult(questionPostInfo, result, response.body(), attachments);
                        } else {
                            handleRecommendResult(questionPostInfo, result, null, attachments);
                        }
                    }
                });
    }

    /**
     * Chooses among three outcomes in order. Non-empty resources show the recommendation dialog;
     * otherwise a non-empty similar-question list shows it; otherwise the question is posted
     * directly. For example, 0 resources and 2 similar questions still show the dialog, this time
     * with the empty or null resources. The loading dialog is dismissed here only before showing
     * the dialog; on the direct path postNewQuestion dismisses it when its request ends.
     */
    private void handleRecommendResult(QuestionPostInfo questionPostInfo, SlpFaqRecommendQuestionsBean result, ResourceListBean resources, List<AttachUploadInfo> attachments) {
        if (resources != null && resources.getItems() != null && resources.getItems().size() > 0) {
            loadingDialog.dismiss();
            AskDialogHelper.showRecommendDialog(FaqAskModifyQuestion2Activity.this, result, questionPostInfo, resources, chapter,
                    ability,
                    result != null ? result.operationLogId : 0L);
        } else if (result != null && result.questions != null && result.questions.size() > 0) {
            loadingDialog.dismiss();
            AskDialogHelper.showRecommendDialog(FaqAskModifyQuestion2Activity.this, result, questionPostInfo, resources, chapter,
                    ability,
                    result != null ? result.operationLogId : 0L);
        } else {
            // With no similar-question result the operation log id falls back to 0.
            postNewQuestion(attachments, result != null ? result.operationLogId : 0L);
        }
    }

    /**
     * Maps a two-letter course code to its display name and returns an empty string for unknown
     * codes. The code must be non-null, because a String switch dereferences it.
     */
    private String courseCodeToName(String courseCode) {
        switch (courseCode) {
            case "CN":
                return "语文";
            case "MA":
                return "数学";
            case "EN":
                return "英语";
            case "PH":
                return "物理";
            case "CH":
                return "化学";
            case "BI":
                return "生物";
            case "HI":
                return "历史";
            case "GE":
                return "地里";
            case "DF":
                return "道德与法治";
            case "PO":
                return "思想品德";
            default:
                return "";
        }
    }


    /**
     * Reads the intent extras, wires every view and listener, and fills the form according to the
     * mode. It depends on fragmentManager and inputAreaLayout, which onCreate sets before calling
     * it.
     */
    private void initViews() {
        anchorLayout = findViewById(R.id.relativeLayout2);
        ViewUtils2.setupStatusBar(this, R.id.relativeLayout2);
        Intent intent = getIntent();
        operateType = intent.getStringExtra("question_operate_type");
        pictureRecycler = findViewById(R.id.rv_picture);
        originalQuestion = (AnswerItemModel) getIntent().getSerializableExtra("question_detail_info");
        questionItem = null;
        chapterLayout = findViewById(R.id.slp_faq_add_chapter_ll);

        // A five-column grid, matching the five-picture cap.
        pictureRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        titleInput = findViewById(R.id.et_questionTitle);
        describeInput = findViewById(R.id.et_questionDescribe);
        //设置图片数据和监听
        pictureAdapter = new ImageGridAdapter(imagePaths, this);
        pictureAdapter.setOnImageActionListener(new ImageGridAdapter.OnImageActionListener() {
            @Override
            public void onImageMissing(int position) {

                // Removal is skipped while the RecyclerView is computing layout, because notifying
                // the adapter during layout throws IllegalStateException. The catch also absorbs
                // an out-of-range position.
                if (!pictureRecycler.isComputingLayout()) {
                    try {
                        imagePaths.remove(position);
                        pictureAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAddClicked(int position) {
                // A click counts as "add" only when it comes from the last visible child and fewer
                // than five pictures are held. For example, with 5 paths no picker opens.
                if (position == pictureRecycler.getChildCount() - 1 && imagePaths.size() < 5) {
                    // Any pending 10001 is removed before a new one is scheduled 100 ms later, so
                    // a quick double tap opens one picker instead of two.
                    if (handler.hasMessages(10001)) {
                        handler.removeMessages(10001);
                    }
                    handler.sendEmptyMessageDelayed(10001, 100);
                }
            }
        });
        pictureRecycler.setAdapter(pictureAdapter);

        subjectLayout = findViewById(R.id.line_subject);
        subjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the subject popup appears under the row.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(inputAreaLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                loadAvailableCourses();
            }
        });

        subjectText = findViewById(R.id.tv_subject);
        backButton = findViewById(R.id.left_image);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tipText = findViewById(R.id.tv_tishi);
        nextText = findViewById(R.id.tv_next);
        rightTitleText = findViewById(R.id.title_right);
        titleText = findViewById(R.id.title);

        addTextbookLayout = findViewById(R.id.line_add_textbook);
        addTextbookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChapterPicker();
            }
        });
        // The "next" text opens the same chapter picker as the add-textbook row.
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChapterPicker();
            }
        });
        RadioButton radioButtonAll = findViewById(R.id.slp_faq_student_question_all);
        RadioButton radioButtonTeacher = findViewById(R.id.slp_faq_student_question_teacher);
        RadioButton radioButtonStudent = findViewById(R.id.slp_faq_student_question_student);
        radioGroupState = findViewById(R.id.Radio_state);
        radioGroupState.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.slp_faq_student_question_all:
                        targetRange = "all";
                        break;
                    case R.id.slp_faq_student_question_student:
                        targetRange = "student_visible";
                        break;
                    case R.id.slp_faq_student_question_teacher:
                        targetRange = "teacher_visible";
                        break;
                    default:
                        break;
                }
            }
        });
        // Post mode leaves the subject selectable and shows the add-textbook row and the tip.
        if ("post".equals(operateType)) {
            titleText.setText("发布问题");
            subjectLayout.setEnabled(true);
            addTextbookLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
        } else {
            // Edit mode fills the fields from the original question, locks the subject and hides
            // the textbook row. It puts the existing attachment URLs into imagePaths, so
            // uploadAttachment can recognise and skip them and collectDeletedAttachmentIds can
            // detect which were removed.
            titleText.setText("编辑问题");
            if (originalQuestion != null) {
                titleInput.setText(originalQuestion.getTitle());
                describeInput.setText(originalQuestion.getContent());
                subjectText.setText(courseCodeToName(originalQuestion.getCourse()));
                courseCode = originalQuestion.getCourse();
                targetRange = originalQuestion.getTarget_range();
                subjectLayout.setEnabled(false);
                addTextbookLayout.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                if (originalQuestion.getAttachments() != null && originalQuestion.getAttachments().size() != 0) {
                    // Iterating up to size - 1 inclusive visits every attachment exactly once.
                    for (int i = 0; i <= originalQuestion.getAttachments().size() - 1; i++) {
                        imagePaths.add(originalQuestion.getAttachments().get(i).getUrl());
                    }
                    pictureAdapter.notifyDataSetChanged();
                }
            }
        }
        rightTitleText.setText("提交");
        // The debounced listener starts the submit chain, so a rapid double tap does not start two
        // lookups.
        rightTitleText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                fetchKnowledgeAndValidate();
            }
        });
    }

    /**
     * 获取用户可访问的教材科目
     */
    private void loadAvailableCourses() {
        // Asks for the current user's profile and opens the subject popup only when a student info
        // with an available-course list comes back. A failure or a missing list leaves the screen
        // unchanged without a message.
        ApiClient.createGootsService(GootsApi.class).getUserInfo()
                .enqueue(new Callback<PersonInfo>() {
                    @Override
                    public void onResponse(Call<PersonInfo> call, Response<PersonInfo> result) {
                        if (result.isSuccessful()) {
                            PersonInfo personInfo = result.body();
                            if (personInfo == null
                                    || personInfo.getStudent_info() == null
                                    || personInfo.getStudent_info().getAvailable_courses() == null) {
                                return;
                            }
                            List<String> courses = personInfo.getStudent_info().getAvailable_courses();
                            showCoursePopup(courses);
                        }
                    }

                    @Override
                    public void onFailure(Call<PersonInfo> call, Throwable t) {

                    }
                });
    }

    /**
     * The final edit-mode step, run once every picture has been processed. The request map carries
     * title, content, course, target range and terminal "App". It adds "new_attachments" and
     * "delete_attachments" only when those lists are non-empty.
     */
    private void submitModifiedQuestion() {
        List<String> deleteList; //要删除图片的ID
        QuestionModifyInfo questionModifyInfo = new QuestionModifyInfo();
        if (uploadedAttachments != null && uploadedAttachments.size() > 0) {
            questionModifyInfo.setNew_attachments(uploadedAttachments);
        }
        questionModifyInfo.setTitle(getTitleText());
        questionModifyInfo.setContent(getDescribeText());
        // Only hidden code titles become type parameters. An entry named with the "other" type
        // string takes its user-entered other-type text as its name, and the list is serialized to
        // JSON.
        if (codeTitles != null && codeTitles.size() > 0) {
            List<QuestionTypeParam> questionTypeParams = new ArrayList<>();
            for (int i = 0; i < codeTitles.size(); i++) {
                CodeTitleInfo codeTitleInfo = codeTitles.get(i);
                if (codeTitleInfo.isHidden()) {
                    QuestionTypeParam questionTypeParam = new QuestionTypeParam();
                    questionTypeParam.setCode(codeTitleInfo.getCode());
                    questionTypeParam.setName(codeTitleInfo.getName().equals(getString(R.string.slp_faq_other_type)) ? codeTitleInfo.getOtherType() : codeTitleInfo.getName());
                    questionTypeParams.add(questionTypeParam);
                }
            }
            questionModifyInfo.setQuestionType(new Gson().toJson(questionTypeParams));
        }

        // Holds the ids of original attachments whose URLs no longer appear in imagePaths; it may
        // be null, and then no delete list is sent.
        deleteList = collectDeletedAttachmentIds();
        Map<String, Object> map = new HashMap<>();
        map.put("title", titleInput.getText() + "");
        map.put("content", describeInput.getText() + "");
        map.put("course", courseCode);
        map.put("target_range", targetRange);
        map.put("terminal", "App");
        if (uploadedAttachments != null && uploadedAttachments.size() > 0) {
            map.put("new_attachments", questionModifyInfo.getNew_attachments());
        }
        if (deleteList != null && deleteList.size() > 0) {
            map.put("delete_attachments", deleteList);
        }
        // Updates the question identified by the original question's id, so edit mode needs
        // originalQuestion to be non-null.
        ApiClient.createFaqService(FaqApi.class).updateQuestion(originalQuestion.getQuestion_id(),map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        loadingDialog.dismiss();
                        ToastHelper.showToastText("问题提交失败");
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> result) {
                        loadingDialog.dismiss();
                        if (result.isSuccessful()) {
                            ToastHelper.showToastText("修改成功");
                            Intent intent = new Intent();
                            intent.putExtra("question_operate", Activity.RESULT_FIRST_USER);
                            intent.putExtra("tag", "refresh");
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            ToastHelper.showToastText("问题提交失败");
                        }
                    }
                });
    }

    /**
     * 打开拍照/选择图片功能弹窗
     */
    private void showAttachmentPicker() {
        // Shows a bottom sheet with camera, gallery and cancel choices, dimming the activity to
        // alpha 0.5 until the sheet is dismissed.
        View contentView = LayoutInflater.from(FaqAskModifyQuestion2Activity.this).inflate(R.layout.alert_dialog, null, false);
        // This local variable shadows the popupWindow field, so opening this sheet does not
        // replace the popup the field holds.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        setWindowAlpha(0.5f);
        // A background drawable is set so an outside touch or the back key can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(anchorLayout, Gravity.BOTTOM, 0, 0);
        TextView cameraText = contentView.findViewById(R.id.answer_camera);
        TextView mapText = contentView.findViewById(R.id.answer_map);
        TextView cancelText = contentView.findViewById(R.id.answer_cancle);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        mapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery for images only, at most five, with the current paths
                // preselected and request code 1. onActivityResult then replaces imagePaths with
                // the returned selection. The cast is valid because imagePaths is always the
                // ArrayList created at its declaration.
                ImagePicker.getInstance()
                        .setTitle("标题")
                        .showCamera(false)
                        .showImage(true)
                        .showVideo(false)
                        .setMaxCount(5)
                        .setSingleType(true)
                        .setImagePaths((ArrayList) imagePaths)
                        .setImageLoader(new GlideLoader())
                        .start(FaqAskModifyQuestion2Activity.this, 1);
                popupWindow.dismiss();
            }
        });
        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo comes back through onActivityResult, which appends any "path" extra
                // while fewer than five pictures are held.
                openCamera();
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Creates the question from the current form fields and the uploaded attachments; the
     * "attachments" entry is added even when the list is null. On success it reports the new
     * question id against the log id and closes with the post result. On failure it only shows a
     * toast.
     */
    private void postNewQuestion(List<AttachUploadInfo> attachments, long operationLogId) {
        QuestionPostInfo questionPostInfo = new QuestionPostInfo();
        if (attachments != null)
            questionPostInfo.setAttachments(attachments);
        questionPostInfo.setCourse(courseCode);
        questionPostInfo.setContent(describeInput.getText() + "");
        questionPostInfo.setTitle(titleInput.getText() + "");
        questionPostInfo.setTarget_range(targetRange);
        questionPostInfo.setTerminal("App");
        ALog.i("TAGattachments", "postQuestion: " + new Gson().toJson(attachments));
        Map<String, Object> map = new HashMap<>();
        map.put("title", titleInput.getText() + "");
        map.put("content", describeInput.getText() + "");
        map.put("course", courseCode);
        map.put("target_range", targetRange);
        map.put("terminal", "App");
        map.put("attachments", attachments);
        ApiClient.createFaqService(FaqApi.class).createQuestion(map)
                .enqueue(new Callback<QuestionPostResponse>() {
                    @Override
                    public void onFailure(Call<QuestionPostResponse> call, Throwable t) {
                        loadingDialog.dismiss();
                        Toast.makeText(FaqAskModifyQuestion2Activity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call<QuestionPostResponse> call, Response<QuestionPostResponse> result) {
                        loadingDialog.dismiss();
                        if (result.isSuccessful()) {
                            QuestionPostResponse postResponse = result.body();
                            if (postResponse != null && !TextUtils.isEmpty(postResponse.getQuestionId())){
                                // The report is sent asynchronously, and finishWithResult runs
                                // right after without waiting for it.
                                reportQuestionResult(operationLogId, postResponse.getQuestionId(), -1);
                            }
                            Toast.makeText(FaqAskModifyQuestion2Activity.this, "问题已发布，请等待教师为你解答", Toast.LENGTH_SHORT).show();
                            finishWithResult();
                        } else {
                            Toast.makeText(FaqAskModifyQuestion2Activity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 检查问题标题内容，返回相似问题
     */
    private void checkRecommendQuestions() {
        // The first post-mode step after uploads: it asks for questions similar to the title and
        // content. In every outcome it goes on to loadRecommendResources, passing the result only
        // when it holds at least one question and null otherwise. So handleRecommendResult's
        // similar-question branch only ever sees non-empty lists.
        QuestionPostInfo questionPostInfo = new QuestionPostInfo();
        if (uploadedAttachments != null)
            questionPostInfo.setAttachments(uploadedAttachments);
        questionPostInfo.setCourse(courseCode);
        questionPostInfo.setContent(describeInput.getText() + "");
        questionPostInfo.setTitle(titleInput.getText() + "");
        questionPostInfo.setTarget_range(targetRange);
        Map<String, String> map = new HashMap<>();
        map.put("title", titleInput.getText() + "");
        map.put("content", describeInput.getText() + "");
        map.put("course", courseCode);
        map.put("target_range", targetRange);
        ApiClient.createFaqService(FaqApi.class).getSameQuestions(map)
                .enqueue(new Callback<SlpFaqRecommendQuestionsBean>() {
                    @Override
                    public void onFailure(Call<SlpFaqRecommendQuestionsBean> call, Throwable t) {
                        loadRecommendResources(questionPostInfo, null, uploadedAttachments);
                    }

                    @Override
                    public void onResponse(Call<SlpFaqRecommendQuestionsBean> call, Response<SlpFaqRecommendQuestionsBean> result) {
                        if (result.isSuccessful()) {
                            SlpFaqRecommendQuestionsBean resultData = result.body();
                            if (resultData != null
                                    && resultData.questions != null
                                    && resultData.questions.size() > 0) {
                                loadRecommendResources(questionPostInfo, resultData, uploadedAttachments);
                            } else {
                                loadRecommendResources(questionPostInfo, null, uploadedAttachments);
                            }
                        } else {
                            loadRecommendResources(questionPostInfo, null, uploadedAttachments);
                        }
                    }
                });
    }

    /**
     * 提交提问弹窗
     */
    private void showSubmitConfirm() {
        // Shows a fixed 700 by 400 pixel confirmation popup that an outside touch cannot dismiss;
        // the keyboard is hidden first.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(inputAreaLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        popupView = View.inflate(this, R.layout.popup_item_submit, null);
        popupWindow = new PopupWindow(popupView, 700, 400);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        setWindowAlpha(0.5f);
        TextView tv = popupView.findViewById(R.id.content);
        tv.setText("是否确认提交问题?");
        TextView textViewOk = popupView.findViewById(R.id.btn_ok);
        TextView textViewCancle = popupView.findViewById(R.id.btn_cancle);
        // Confirming dismisses the popup right after starting the checks. The description is
        // checked only after the title passes. If either contains a sensitive word, a toast names
        // it and nothing is uploaded.
        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 检查标题敏感词
                SensitiveWordChecker.getInstance().checkSensitiveWords(getTitleText(),
                        new SensitiveWordChecker.Callback() {
                            @Override
                            public void onPass() {
                                // 检查内容敏感词
                                SensitiveWordChecker.getInstance().checkSensitiveWords(getDescribeText(),
                                        new SensitiveWordChecker.Callback() {
                                            @Override
                                            public void onPass() {
                                                // The loading dialog is created once and reused
                                                // across submits. Upload state is reset before the
                                                // first processNextUpload call, so a retry starts
                                                // from picture 0 with an empty result list.
                                                if (loadingDialog == null) {
                                                    loadingDialog = new LoadingDialog(FaqAskModifyQuestion2Activity.this);
                                                }
                                                loadingDialog.show();
                                                loadingDialog.setMessage("正在上传问题,请稍等。。。");
                                                uploadIndex = 0;
                                                uploadedAttachments = new ArrayList<>();
                                                processNextUpload();
                                            }

                                            @Override
                                            public void onSensitive(SensitiveWordsResult result, String sensitive) {
                                                ToastHelper.showToastText("问题描述中包含敏感词汇" + sensitive + "，请修改后提交。");
                                            }
                                        });
                            }

                            @Override
                            public void onSensitive(SensitiveWordsResult result, String sensitive) {
                                ToastHelper.showToastText("问题标题中包含敏感词汇" + sensitive + "，请修改后提交。");
                            }
                        });
                popupWindow.dismiss();
            }
        });
        textViewCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Guarantees a chapter object exists before the fragment receives it as the current selection.
     */
    private void showChapterPicker() {
        if (chapter == null) {
            chapter = new RoleMaterialBean.ClassBookChapter();
        }
        showChapterFragment(chapter);
    }

    /**
     * 根据所选章节获取知识点，然后检查表单
     */
    private void fetchKnowledgeAndValidate() {
        if (chapter == null) {
            chapter = new RoleMaterialBean.ClassBookChapter();
        }
        // Joins the selected chapter ids with commas into the chapter id; for example, ids a and b
        // become "a,b", and a null list becomes "".
        String chapterIds = chapter.getChapterIds() != null ? TextUtils.join(",", chapter.getChapterIds()) : "";
        chapter.setChapterId(chapterIds);
        // With no chapter the knowledge comes from the text through fetchKnowledgeCode. Otherwise
        // the first knowledge entry of the chapter supplies the knowledge id and the container id,
        // and the name is set only when that id is non-empty. Either a failure or an empty answer
        // still reaches validateInput, so this lookup never blocks a submit.
        if (TextUtils.isEmpty(chapter.getChapterId())) {
            fetchKnowledgeCode(false);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("objectId", chapter.getChapterId());
            ApiClient.createMaterialService(TeachingMaterialApi.class).getUnitKnowledge(params)
                    .enqueue(new Callback<List<UnitKnowledgeBean>>() {
                        @Override
                        public void onFailure(Call<List<UnitKnowledgeBean>> call, Throwable t) {
                            validateInput();
                        }

                        @Override
                        public void onResponse(Call<List<UnitKnowledgeBean>> call, Response<List<UnitKnowledgeBean>> response) {
                            if (response.isSuccessful()) {
                                List<UnitKnowledgeBean> knowledges = response.body();
                                if (knowledges != null && knowledges.size() > 0) {
                                    chapter.setKnowledgeId(knowledges.get(0).getKnowledgeCode());
                                    chapter.setContainerId(knowledges.get(0).getKnowledgeCode());
                                    if (!TextUtils.isEmpty(chapter.getKnowledgeId())) {
                                        chapter.setKnowledgeName(knowledges.get(0).getKnowledgeName());
                                    }
                                }
                            }
                            validateInput();
                        }
                    });
        }
    }

    /**
     * Replaces the filter container with a chapter fragment for the current course. It adds the
     * transaction to the back stack under the fragment's class name, which the inclusive pops in
     * the listener callbacks use to remove it.
     */
    public void showChapterFragment(RoleMaterialBean.ClassBookChapter chapter) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        chapterFragment = FaqCenterBookChapter2Fragment.newInstance(chapter, courseCode);
        ft.replace(R.id.filter_container, chapterFragment, FaqCenterBookChapter2Fragment.class.getName());
        ft.addToBackStack(FaqCenterBookChapter2Fragment.class.getName());
        ft.commit();
    }

    /**
     * 设置键盘回车不换行
     */
    public void setupEnterKeyListener() {
        // Returning true consumes an Enter key event, so the title stays on one line. An editor
        // action without a key event returns false and keeps the default handling.
        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER; // 禁止换行
            }
        });
    }

    @Override
    public void onChapterBack() {
        // The inclusive pop removes the chapter fragment's own back-stack entry together with any
        // entries above it.
        fragmentManager.popBackStack(FaqCenterBookChapter2Fragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void clickQuestionType(View view) {
        QuestionItemBean item = questionItem;
        if (item != null && item.getQuestionType() != null) {
            item.getQuestionType();
        }
    }

    private void openCamera() {
        TakePhotoActivity.start(FaqAskModifyQuestion2Activity.this, "");
    }

    @Override
    public void onChapterSelected(RoleMaterialBean.ClassBookChapter chapter) {
        // Stores the chosen chapter and rebuilds the chapter row. A label and a tap handler that
        // reopens the picker are added only when the chapter has a name; with an empty name the
        // row stays blank, but the chapter is still used for submit.
        fragmentManager.popBackStack(FaqCenterBookChapter2Fragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        this.chapter = chapter;
        chapterLayout.removeAllViews();
        if (!TextUtils.isEmpty(this.chapter.getChapterName())) {
            View item = LayoutInflater.from(FaqAskModifyQuestion2Activity.this).inflate(R.layout.slp_faq_chapter_tv_item_layout, null);
            TextView chapterText = item.findViewById(R.id.slp_faq_tv_chapter);
            chapterText.setText(this.chapter.getChapterName());
            chapterLayout.addView(item);
            chapterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChapterPicker();
                }
            });
        }
    }

    @Override
    public void onFilterCancel() {
        fragmentManager.popBackStack(FaqClassSettingBookChapterFilter3Fragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onChapterCancel() {
        fragmentManager.popBackStack(FaqCenterBookChapter2Fragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onFilterConfirm(RoleMaterialBean.ClassBookChapter chapter) {
        this.chapter = chapter;
        fragmentManager.popBackStack(FaqClassSettingBookChapterFilter3Fragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Converts the localized period label back into its code P1, P2 or P3; any other value is
        // kept as is. The period must be non-null here.
        if (chapter.getEdu_period().equals(getString(R.string.slp_res_center_filter_period_p1))) {
            chapter.setEdu_period("P1");
        } else if (chapter.getEdu_period().equals(getString(R.string.slp_res_center_filter_period_p2))) {
            chapter.setEdu_period("P2");
        } else if (chapter.getEdu_period().equals(getString(R.string.slp_res_center_filter_period_p3))) {
            chapter.setEdu_period("P3");
        }
        chapterFragment.setChapter(chapter);
    }

    /**
     * Request code 1 replaces the whole image list with the returned selection, so it also holds
     * earlier picks. Independently, any result carrying a "path" extra appends that path while
     * fewer than 5 images are present. A result with no data (a cancelled pick or photo) changes
     * nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加了多张图时 以数组接收
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The list is cleared before the selection is added, so pictures deselected in the
                // picker disappear. Kept pictures come back in the selection because the picker
                // was seeded with the current paths.
                imagePaths.clear();
                selectedItems.clear();
                selectedItems = data.getStringArrayListExtra("selectItems");
                imagePaths.addAll(selectedItems);
                pictureAdapter.notifyDataSetChanged();
            }
        }
        //调用相机拍照
        if (data != null) {
            String path = data.getStringExtra("path");
            if (path != null && !TextUtils.isEmpty(path)) {
                // A photo path is dropped when five pictures are already held.
                if (imagePaths.size() < 5) {
                    imagePaths.add(path);
                    pictureAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 提交后返回发布成功结果
    public void finishWithResult() {
        // The value 0 for "question_operate" tells the caller a new question was posted, unlike
        // edit mode's RESULT_FIRST_USER.
        Intent intent = new Intent();
        intent.putExtra("question_operate", 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_ask_modify_question);
        // Permissions are requested before any view is set up; the answer is not waited for.
        requestPermissions();
        fragmentManager = getSupportFragmentManager();
        // After a restore, each fragment the system brought back is removed in its own
        // transaction, so an old chapter or filter fragment does not cover the freshly built form.
        if (savedInstanceState != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        }
        instance = this;
        // This layout's window token is used later to hide the keyboard from the subject row and
        // the submit confirmation, so it must be set before initViews.
        inputAreaLayout = findViewById(R.id.line_tiwem);
        inputAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(inputAreaLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        initViews();
        setupEnterKeyListener();
    }

    /**
     * Looks the view up again, refreshes the cached field and returns "" when the view is absent.
     */
    public String getDescribeText() {
        EditText editText = findViewById(R.id.et_questionDescribe);
        describeInput = editText;
        return (editText != null) ? editText.getText().toString() : "";
    }

    public String getTitleText() {
        EditText editText = findViewById(R.id.et_questionTitle);
        titleInput = editText;
        return (editText != null) ? editText.getText().toString() : "";
    }

    /**
     * Sets the activity window's alpha, 0.5 while a popup is shown and 1 after it is dismissed.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the loading dialog here keeps it from outliving the activity window if a
        // request is still running.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A public way to close the screen with the same post result as a successful create.
     */
    public void finishPosting() {
        finishWithResult();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 comes from requestPermissions; a denial has no effect here, and the
        // camera and picker are still offered.
        switch (requestCode) {
            case 1:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 检测缺少什么权限，进行动态权限申请
     */
    private void requestPermissions() {

        // Rebuilds the list of permissions that are not granted and requests only those under code
        // 1. Nothing is requested when all are granted.
        missingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }

        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 1);
        }
    }

    /**
     * 显示科目列表
     */
    private void showCoursePopup(List<String> courses) {
        // Shows a 220-pixel-wide dropdown under the subject row listing course names resolved from
        // their codes. names and courses are filled in the same order, so a clicked position
        // indexes both.
        popupView = View.inflate(FaqAskModifyQuestion2Activity.this, R.layout.popup_item, null);
        popupWindow = new PopupWindow(popupView, 220, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView recyclerView = popupView.findViewById(R.id.recy_subject);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < courses.size(); i++) {
            names.add(CodeDBManager.getManager().getNameByCode(courses.get(i)));
        }
        TextItemAdapter itemAdapter = new TextItemAdapter(this, names);
        recyclerView.setAdapter(itemAdapter);
        popupWindow.showAsDropDown(subjectLayout);
        itemAdapter.setOnItemClickListener(new TextItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Picking a subject clears the question-type list and updates the label and
                // courseCode before closing the popup.
                codeTitles = new ArrayList<>();
                subjectText.setText(names.get(position));
                courseCode = courses.get(position);//改变科目
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 依次上传图片，全部处理完后提交问题
     */
    public void processNextUpload() {
        // One step of the sequential upload loop, re-entered through handler message 10002 or
        // directly for skipped pictures. For example, with three pictures, indexes 0, 1 and 2 are
        // uploaded; at index 3, post mode calls checkRecommendQuestions and edit mode calls
        // submitModifiedQuestion. With no pictures the loop finishes at once.
        if ("post".equals(operateType)) {
            if (imagePaths.size() == 0 || uploadIndex >= imagePaths.size()) {
                checkRecommendQuestions();
            } else {
                uploadAttachment(imagePaths.get(uploadIndex));
            }
        } else {
            if (imagePaths.size() == 0 || uploadIndex >= imagePaths.size()) {
                ALog.i("TAGlstCsUri", "--图片数量：" + 2 + "---" + imagePaths.size());
                submitModifiedQuestion();
            } else {
                uploadAttachment(imagePaths.get(uploadIndex));
            }
        }
    }

    /**
     * 上传带修改图片
     */
    private void uploadAttachment(String path) {
        // An empty path returns without advancing uploadIndex or sending message 10002.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A URL that matches an original attachment is already on the server. The index advances
        // and the next step runs immediately, without an upload, so only new pictures reach
        // uploadedAttachments.
        if (path.startsWith("http") || path.startsWith("https")) { //图片是服务器图片
            for (AttachmentModel attachmentModel : originalQuestion.getAttachments()) {
                if (TextUtils.equals(attachmentModel.getUrl(), path)) { //不是新上传的图片，直接返回
                    uploadIndex++;
                    processNextUpload();
                    return;
                }
            }
        }
        // 如果不是服务器图片，上传到服务器
        QCloudGootsUploader.getInstance().upload(context, path, "faq", new QCloudGootsUploader.UploadCallback() {
            // A success advances the index, records the attachment built from the upload result
            // and continues through the handler, so the next step runs on the main looper.
            @Override
            public void onSuccess(QCloudGootsConfigResult result, String srcPath) {
                uploadIndex++;
                if (uploadedAttachments == null) {
                    uploadedAttachments = new ArrayList<>();
                }
                uploadedAttachments.add(buildAttachUploadInfo(result, srcPath));
                handler.sendEmptyMessage(10002);
            }

            @Override
            public void onProgress(String path, long progress, long total) {
            }

            @Override
            public void onError(String srcPath) {
                uploadIndex++;
                handler.sendEmptyMessage(10002);
            }
        });
    }

    /**
     * 检查表单有效性
     */
    private void validateInput() {
        // Checks in order: title present, description present, title length 5 to 50, description
        // length 10 to 200, all bounds inclusive. Only the first failure is shown. For example, a
        // 4-character title with an empty description reports the missing description first.
        // Passing every check opens the confirmation popup.
        if (TextUtils.isEmpty(titleInput.getText())) {
            Toast.makeText(this, R.string.slp_faq_post_question_no_title, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(describeInput.getText())) {
            Toast.makeText(this, R.string.slp_faq_post_question_no_describe, Toast.LENGTH_SHORT).show();
            return;
        }
        if (titleInput.getText().length() < 5) {
            Toast.makeText(this, R.string.slp_faq_post_question_title_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (titleInput.getText().length() > 50) {
            Toast.makeText(this, R.string.slp_faq_post_question_title_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (describeInput.getText().length() < 10) {
            Toast.makeText(this, R.string.slp_faq_post_question_describe_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (describeInput.getText().length() > 200) {
            Toast.makeText(this, R.string.slp_faq_post_question_describe_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        showSubmitConfirm();
    }

    /**
     * 获取问题内容的知识点
     *
     * @param fallback 是否已经重试过一次
     */
    private void fetchKnowledgeCode(final boolean fallback) {
        // Derives the period code from the stored grade and maps it to its localized label; an
        // unknown code leaves the label empty. The derived code must be non-null for the String
        // switch.
        String currentGrade = AppPreferences.getInstance().getGrade();
        StudentInfo student = new StudentInfo();
        eduPeriod = student.getEduPeriod(currentGrade);
        String levelName = "";
        switch (eduPeriod) {
            case "P1":
                levelName = getString(R.string.slp_res_center_filter_period_p1);
                break;
            case "P2":
                levelName = getString(R.string.slp_res_center_filter_period_p2);
                break;
            case "P3":
                levelName = getString(R.string.slp_res_center_filter_period_p3);
                break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("section", levelName);
        params.put("subject", CodeDBManager.getManager().getNameByCode(courseCode));
        params.put("question_title", titleInput.getText() + "");
        params.put("question_content", describeInput.getText() + "");
        params.put("concept_id", "");
        params.put("concept_name", "");
        params.put("ability_id", "");
        // Asks the intention service for knowledge from the text. A non-empty "knowledge0" value
        // becomes the chapter's knowledge id, with its name looked up locally, and validation
        // follows.
        ApiClient.createFaqService(FaqApi.class).getQuestionIntention(params)
                .enqueue(new Callback<LinkedHashMap<String, String>>() {
                    @Override
                    public void onFailure(Call<LinkedHashMap<String, String>> call, Throwable t) {
                        // A failure, or a response without usable knowledge, retries exactly once
                        // with fallback set to true. After the second failure it goes on to
                        // validateInput, so the form is still checked without a knowledge id.
                        if (!fallback) {
                            fetchKnowledgeCode(true);
                        } else {
                            validateInput();
                        }
                    }

                    @Override
                    public void onResponse(Call<LinkedHashMap<String, String>> call, Response<LinkedHashMap<String, String>> response) {
                        if (response.isSuccessful()) {
                            LinkedHashMap<String, String> kns = response.body();
                            if (kns != null && kns.containsKey("knowledge0")) {
                                chapter.setKnowledgeId(kns.get("knowledge0"));
                                if (!TextUtils.isEmpty(chapter.getKnowledgeId())) {
                                    chapter.setKnowledgeName(KnowledgeDBManager.getManager()
                                            .getNameByCode(chapter.getKnowledgeId()));
                                    validateInput();
                                    return;
                                }
                            }
                        }
                        if (!fallback) {
                            fetchKnowledgeCode(true);
                        } else {
                            validateInput();
                        }
                    }
                });
    }

    /**
     * 上报问题
     */
    private void reportQuestionResult(long logId, String questionId, int result) {
        // Records the result for the similar-question operation log id, sending fixed empty or
        // zero values for chapter, knowledge, resource, ability and time. The only caller passes
        // -1 as the result. Both outcomes dismiss the loading dialog.
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(result));
        params.put("question_id", String.valueOf(questionId));
        params.put("chapter", "");
        params.put("chapter_knowledges", "");
        params.put("resource_match", String.valueOf(0));
        params.put("ability", "");
        params.put("resource_id", "");
        params.put("watch_resource_id", "");
        params.put("time", String.valueOf(0));
        ApiClient.createFaqService(FaqApi.class).recordSameQuestionLog(logId, params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> result) {
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 根据上传结果构建附件信息
     *
     * @param filePath 文件在手机上的绝对路径
     */

    private AttachUploadInfo buildAttachUploadInfo(QCloudGootsConfigResult result, String filePath) {
        // Builds the attachment from the local file name and size and the upload result's URL and
        // key. The entry id is the current time in milliseconds.
        String fileName = FileUtils.getFileName(filePath);
        AttachUploadInfo attachUploadInfo = new AttachUploadInfo();
        attachUploadInfo.setSource_file_name(fileName);
        AttachDentryInfo uploadAttachInfo = new AttachDentryInfo();
        uploadAttachInfo.setDentry_id(String.valueOf(System.currentTimeMillis()));
        uploadAttachInfo.setName(fileName);
        uploadAttachInfo.setSize(FileUtils.getFileSize(filePath));
        attachUploadInfo.setUpload_info(uploadAttachInfo);
        AttachSessionInfo uploadSessionInfo = new AttachSessionInfo();
        uploadSessionInfo.setAccess_url(result.getUrl());
        uploadSessionInfo.setDist_path(result.getKey());
        attachUploadInfo.setUpload_session(uploadSessionInfo);
        return attachUploadInfo;
    }

    /**
     * 收集要删除的附件ID
     *
     * @return ID数组
     */

    private List<String> collectDeletedAttachmentIds() {
        // Returns the ids of original attachments whose URLs no longer appear in imagePaths, or
        // every original id when imagePaths is empty. For example, with originals A and B and
        // imagePaths holding A's URL and a new local path, the result is B's id. A null attachment
        // entry makes the whole method return null. With no original question or no attachments
        // the list is empty.
        List<String> deleteList = new ArrayList<>();
        if (originalQuestion != null) {
            if (originalQuestion.getAttachments() != null) {
                for (int i = 0; i < originalQuestion.getAttachments().size(); i++) {
                    AttachmentModel item = originalQuestion.getAttachments().get(i);
                    if (item == null) {
                        return null;
                    }
                    if (imagePaths == null || imagePaths.size() <= 0) {
                        deleteList.add(item.getId());
                        continue;
                    }
                    boolean deleted = true;
                    for (int j = 0; j < imagePaths.size(); j++) {
                        if (item.getUrl().equals(imagePaths.get(j))) {
                            deleted = false;
                            break;
                        }
                    }
                    if (deleted) {
                        deleteList.add(item.getId());
                    }
                }
            }
        }
        return deleteList;
    }
}
