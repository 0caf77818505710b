/*
 * Screen for writing a new answer to a question or editing an existing one, with up to five
 * attached images. onCreate reads a required question id and an optional answer id from the
 * intent, builds the views, and loads the question detail; in edit mode that detail prefills the
 * text and the existing image URLs. Submitting runs a sensitive-word check, then submitAnswer
 * uploads images one at a time, and each upload success posts message 1002 so that submitAnswer
 * runs again for the next image. Once all images are uploaded, postAnswer creates a new answer or
 * updateAnswer edits the existing one, and both finish with RESULT_OK on success. uploadIndex and
 * uploadedAttachments carry that loop's progress across calls.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.SensitiveWordsResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentBean;
import cn.edu.pellazo.aicfe.goots.crop.TakePhotoActivity;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsConfigResult;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsUploader;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.ImageGridAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachDentryInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachSessionInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.SensitiveWordChecker;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.UriPathUtils;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;

import com.permissionx.guolindev.request.PermissionBuilder;

import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerQuestionActivity extends BaseActivity {
    private TextView submitTextView;
    private CountingEditText contentEditText;
    private RecyclerView imageRecyclerView;
    private ImageGridAdapter imageAdapter;
    private String questionId; // 问题id
    private String answerId; // 答案id
    // 问题详情
    private AnswerItemModel answerItemModel;
    // 我的答案
    private AcceptedAnswer currentAnswer;
    // 当前选中的答案图片列表
    private List<String> imagePaths = new ArrayList<>();
    // 初始答案图片列表
    private List<String> initialImageUrls = new ArrayList<>();
    /**
     * Message 1001 opens the image source popup and 1002 re-enters submitAnswer after an image
     * upload. The handler is built without an explicit looper, so both run on the looper of the
     * thread that created the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    showImageSourceDialog();
                    break;
                case 1002:
                    submitAnswer();
                    break;

            }
        }
    };
    // 上传图片计数
    private int uploadIndex = 0;
    // 上传图片信息
    private List<AttachUploadInfo> uploadedAttachments = new ArrayList<>();

    /**
     * A missing intent or an empty question_id closes the screen with an error toast before any
     * view is set up. When answer_id is absent it stays null, and every
     * TextUtils.isEmpty(answerId) check then treats the screen as new-answer mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        if (getIntent() == null) {
            ToastHelper.showToastText("参数错误");
            finish();
            return;
        }
        if (TextUtils.isEmpty(getIntent().getStringExtra("question_id"))) {
            ToastHelper.showToastText("参数错误");
            finish();
            return;
        }
        // 问题id如果为空则退出
        questionId = getIntent().getStringExtra("question_id");
        if (TextUtils.isEmpty(questionId)) {
            ToastHelper.showToastText("参数错误");
            finish();
            return;
        }
        // 答案id可以为空
        if (getIntent().getStringExtra("answer_id") != null) {
            answerId = getIntent().getStringExtra("answer_id");
        }
        // initViews must run before loadAnswerDetail, because the detail response writes into
        // contentEditText and imageAdapter.
        initViews();
        loadAnswerDetail();
    }

    private void initViews() {
        setTitleText(TextUtils.isEmpty(answerId) ? "回答问题" : "修改答案");
        showTitleRight();
        setTitleRightText("提交");
        // The submit steps run in this order: reject empty text, drop repeated taps through the
        // click guard, show loading, then run the sensitive-word check. Only onPass continues to
        // submitAnswer, and the loading stays visible until a network callback or an error path
        // dismisses it.
        setTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(contentEditText.getText())) {
                    ToastHelper.showToastText("请输入回答内容");
                    return;
                }
                if (ClickGuard.isFastClick("faq_answer_question")) {
                    return;
                }
                showLoading();
                SensitiveWordChecker.getInstance().checkSensitiveWords(contentEditText.getText(), new SensitiveWordChecker.Callback() {
                    @Override
                    public void onPass() {
                        submitAnswer();
                    }

                    @Override
                    public void onSensitive(SensitiveWordsResult result, String sensitiveWord) {
                        //不发布，给出提示
                        ToastHelper.showToastText("答案中包含敏感词汇" + sensitiveWord + "，请修改后提交。");
                        // Nothing else runs after a sensitive result, so the loading shown before
                        // the check must be dismissed here.
                        dismissLoading();
                    }
                });
            }
        });
        submitTextView = findViewById(R.id.tv_post_comments);
        contentEditText = findViewById(R.id.et_content);
        imageRecyclerView = findViewById(R.id.rv_image);
        // The span covers range 0 to 1, so only the leading asterisk turns red.
        SpannableString commentSs = new SpannableString("*发表评论");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        commentSs.setSpan(redSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        submitTextView.setText(commentSs);

        // The adapter is given the imagePaths list itself, so every add or remove on imagePaths
        // must be followed by notifyDataSetChanged.
        imageAdapter = new ImageGridAdapter(context2, imagePaths);
        imageAdapter.setShowAddButton(true);
        imageAdapter.setOnImageClickListener(new ImageGridAdapter.ImageClickListener() {
            @Override
            public void onDeleteClick(int position) {
                // Resetting uploadIndex and clearing uploadedAttachments makes the next submit
                // upload the remaining images from index 0, so the attachment list matches what is
                // still shown. For example, with three images where one is uploaded (uploadIndex
                // 1), deleting index 0 without this reset would start the next upload at index 1
                // and skip the image now at index 0.
                imagePaths.remove(position);
                uploadIndex = 0;
                uploadedAttachments.clear();
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onImageClick(int position) {
                // The cast holds because imagePaths is created as an ArrayList.
                ImageViewbigActivity.startWithDocuments(activity2, (ArrayList<String>) imagePaths, position);
            }

            @Override
            public void onAddClick(int position) {
                // If storage permission is missing, the code requests it and returns, so the user
                // must tap add again after granting. An exception from the check is swallowed, and
                // the code goes on to open the picker.
                try {
                    if (!PermissionX.isGranted(activity2, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionBuilder builder = PermissionX.init((FragmentActivity) activity2).permissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                        builder.explainReasonBeforeRequest();
                        builder.onExplainRequestReason((scope, deniedList) -> {
                            scope.showRequestReasonDialog(deniedList, "好双师需要您授权开启以下权限", "我知道了");
                        });
                        builder.request((allGranted, grantedList, deniedList) -> {
                            if (!allGranted) {
                                ToastHelper.showToastText("好双师需要您在设置-应用管理-好双师-权限中开启存储权限。");
                            }
                        });
                        return;
                    }
                } catch (Exception ignore) {
                }
                if (ClickGuard.isFastClick("AppointmentCoachActivity_addImage")) {
                    return;
                }
                // Removing any pending 1001 and sending it after a 100 ms delay turns a burst of
                // taps into a single popup.
                if (messageHandler.hasMessages(1001)) {
                    messageHandler.removeMessages(1001);
                }
                messageHandler.sendEmptyMessageDelayed(1001, 100);
            }
        });
        imageRecyclerView.setAdapter(imageAdapter);
        // The image grid uses four columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        imageRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Finds the answer whose id matches answerId and decides which text field updateAnswer writes.
     * Non-empty commend content gives false. Empty commend content with a non-empty idea gives
     * true. Both empty, no match, or no loaded detail gives false. For example, commend "" with
     * idea "x" returns true.
     */
    private boolean isIdeaAnswer() {
        if (answerItemModel == null || answerItemModel.getAnswers() == null) {
            return false;
        }
        for (AcceptedAnswer answer : answerItemModel.getAnswers()) {
            if (!TextUtils.equals(answerId, answer.getAnswer_id())) {
                continue;
            }
            if (!TextUtils.isEmpty(answer.getCommendContent())) {
                return false;
            }
            if (!TextUtils.isEmpty(answer.getAnswer_idea())) {
                return true;
            }
            break;
        }
        return false;
    }

    private void pickImageFromGallery(PopupWindow dialog, View v) {
        // 相册
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2001 is the one onActivityResult checks for a gallery pick.
        startActivityForResult(intent, 2001);
        dialog.dismiss();
    }

    private void onCameraClicked(PopupWindow dialog, View v) {
        // 相机
        launchTakePhoto();
        dialog.dismiss();
    }

    /**
     * For an idea answer, the edited text goes to answer_idea and the stored content is sent back
     * unchanged; otherwise the text goes to commend_content. attachments holds only the images
     * uploaded in this session, and server images the user removed are sent as delete_attachments,
     * but only when there is at least one.
     */
    private void updateAnswer() {
        Map<String, Object> params = new HashMap<>();
        if (isIdeaAnswer()) {
            params.put("answer_idea", contentEditText.getText());
            // currentAnswer is set in loadAnswerDetail from the same matching answer that
            // isIdeaAnswer found.
            if (!TextUtils.isEmpty(currentAnswer.getContent())) {
                params.put("content", currentAnswer.getContent());
            }
        } else {
            params.put("commend_content", contentEditText.getText());
        }
        params.put("answer_id", answerId);
        params.put("attachments", uploadedAttachments);
        List<String> deleteAttachmentIds = getDeletedAttachmentIds();
        if (deleteAttachmentIds.size() > 0) {
            params.put("delete_attachments", deleteAttachmentIds);
        }
        showLoading();
        ApiClient.create(FaqApi.class).updateAnswer(questionId, answerId, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                GootsLog.logErrorMessage("modifyAnswer onFailure");
                ToastHelper.showToastText("修改我的回答失败，请重试。");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    // RESULT_OK is set before finish so the caller, started through startForAnswer
                    // with request code 2002, can tell that the edit succeeded.
                    setResult(RESULT_OK);
                    ToastHelper.showToastText("修改我的回答成功。");
                    finish();
                } else {
                    GootsLog.logErrorMessage("modifyAnswer onResponse error success = " + response.isSuccessful());
                    ToastHelper.showToastText("修改我的回答失败，请重试。");
                }
            }
        });
    }

    /**
     * Bottom popup offering camera, gallery or cancel. The window is dimmed to half alpha while
     * the popup shows, and the dismiss listener restores it no matter which option closed the
     * popup.
     */
    private void showImageSourceDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null, false);
        // 新建弹出dialog
        PopupWindow dialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // dialog 动画和背景
        dialog.setAnimationStyle(android.R.style.Animation_InputMethod);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);
        setWindowAlpha(0.5f);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        dialog.setBackgroundDrawable(new BitmapDrawable());
        dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is anchored to the bottom of the container view, and its width fills the
        // parent.
        dialog.showAtLocation((LinearLayoutCompat) findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
        TextView answerCamera = view.findViewById(R.id.answer_camera);
        TextView answerMap = view.findViewById(R.id.answer_map);
        TextView answerCancle = view.findViewById(R.id.answer_cancle);
        answerCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                dialog.dismiss();
            }
        });
        answerMap.setOnClickListener(v -> pickImageFromGallery(dialog, v));
        answerCamera.setOnClickListener(v -> onCameraClicked(dialog, v));
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.f);
            }
        });
    }

    /**
     * This runs once from the sensitive-word check and again through message 1002 after each
     * successful upload, so the empty-text check also dismisses the loading. In new mode, every
     * entry in imagePaths is uploaded. In edit mode, only local paths are uploaded, because server
     * URLs already belong to the answer.
     */
    private void submitAnswer() {
        // 发表评论
        if (TextUtils.isEmpty(contentEditText.getText())) {
            ToastHelper.showToastText("请输入回答内容");
            dismissLoading();
            return;
        }
        if (TextUtils.isEmpty(answerId)) {
            // 补充答案
            if (imagePaths != null && imagePaths.size() > 0) {
                // For example, with three local images, uploadIndex goes 0, 1, 2 through three
                // uploads. When it reaches 3, which equals the size, postAnswer is called with all
                // three attachments.
                if (uploadIndex < imagePaths.size()) {
                    uploadImage(imagePaths.get(uploadIndex));
                } else {
                    postAnswer();
                }
            } else {
                postAnswer();
            }
        } else { // 修改答案
            // For example, with two server URLs and one local path, the local list has size 1. The
            // first pass uploads it, and after the success uploadIndex is 1, so the next pass
            // calls updateAnswer.
            List<String> localImagePath = getLocalImagePaths();
            if (localImagePath.size() == 0) {
                updateAnswer();
                return;
            }
            if (uploadIndex < localImagePath.size()) {
                uploadImage(localImagePath.get(uploadIndex));
            } else {
                updateAnswer();
            }
        }
    }

    public static void startForQuestion(Activity context, String question_id) {
        Intent intent = new Intent(context, AnswerQuestionActivity.class);
        intent.putExtra("question_id", question_id);
        // Both starters use request code 2002, and the caller receives RESULT_OK only after a
        // successful submit.
        context.startActivityForResult(intent, 2002);
    }

    public static void startForAnswer(Activity context, String question_id, String answer_id) {
        Intent intent = new Intent(context, AnswerQuestionActivity.class);
        intent.putExtra("question_id", question_id);
        intent.putExtra("answer_id", answer_id);
        context.startActivityForResult(intent, 2002);
    }

    /**
     * 拍照
     */
    private void launchTakePhoto() {
        // The photo comes back in onActivityResult under TakePhotoActivity.REQUEST_CODE, carrying
        // its file path in the "path" extra.
        TakePhotoActivity.start(this, "");
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        QCloudGootsUploader.getInstance().upload(context2, path, "faq", new QCloudGootsUploader.UploadCallback() {
            @Override
            public void onProgress(String originPath, long progress, long max) {

            }

            @Override
            public void onSuccess(QCloudGootsConfigResult result, String originPath) {
                // The index is incremented before 1002 is posted, so the next submitAnswer pass
                // picks the following image. Attachments are appended in upload order.
                uploadIndex++;
                if (uploadedAttachments == null) {
                    uploadedAttachments = new ArrayList<>();
                }
                uploadedAttachments.add(buildAttachUploadInfo(result, originPath));
                messageHandler.sendEmptyMessage(1002);
            }

            @Override
            public void onError(String error) {
                // On error, uploadIndex and uploadedAttachments stay as they are, so the next
                // submit starts again at the image that failed and keeps the earlier successes.
                dismissLoading();
                ToastHelper.showToastText("图片上传失败请重试");
            }
        });
    }

    /**
     * 提交答案
     */
    private void postAnswer() {
        // New answers always send the text as commend_content. When no images were picked,
        // attachments is an empty list.
        Map<String, Object> params = new HashMap<>();
        params.put("commend_content", contentEditText.getText());
        params.put("terminal", "App");
        params.put("attachments", uploadedAttachments);
        showLoading();
        ApiClient.create(FaqApi.class).tagAnswer(questionId, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                GootsLog.logErrorMessage("postAnswer onFailure");
                ToastHelper.showToastText("提交我的回答失败，请重试。");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    setResult(RESULT_OK);
                    ToastHelper.showToastText("提交我的回答成功。");
                    finish();
                } else {
                    GootsLog.logErrorMessage("postAnswer onResponse error success = " + response.isSuccessful());
                    ToastHelper.showToastText("提交我的回答失败，请重试。");
                }
            }
        });
    }

    /**
     * 构建上传附件信息
     */
    private AttachUploadInfo buildAttachUploadInfo(QCloudGootsConfigResult result, String file_path) {
        // The dentry id comes from the current time in milliseconds. Name and size are read from
        // the local file, and the access URL and storage path come from the upload result's url
        // and key.
        String file_name = FileUtils.getFileName(file_path);
        AttachUploadInfo info = new AttachUploadInfo();
        info.setSource_file_name(file_name);
        AttachDentryInfo upload_info = new AttachDentryInfo();
        upload_info.setDentry_id(String.valueOf(System.currentTimeMillis()));
        upload_info.setName(file_name);
        upload_info.setSize(FileUtils.getFileSize(file_path));
        info.setUpload_info(upload_info);
        AttachSessionInfo upload_session = new AttachSessionInfo();
        upload_session.setAccess_url(result.getUrl());
        upload_session.setDist_path(result.getKey());
        info.setUpload_session(upload_session);
        return info;
    }

    /**
     * 获取删除的附件id列表
     */
    private List<String> getDeletedAttachmentIds() {
        // Returns the ids of the answer's server attachments whose URL is no longer in imagePaths.
        // For example, attachments a (u1) and b (u2) with only u1 still shown give ["b"]. If the
        // detail never loaded, the result is an empty list.
        List<String> deletedAttachmentIds = new ArrayList<>();
        if (answerItemModel == null || answerItemModel.getAnswers() == null || answerItemModel.getAnswers().size() <= 0) {
            return deletedAttachmentIds;
        }
        for (AcceptedAnswer answer : answerItemModel.getAnswers()) {
            if (!TextUtils.equals(answerId, answer.getAnswer_id())) {
                continue;
            }
            if (answer.getAttachments() != null && answer.getAttachments().size() > 0) {
                for (AttachmentBean bean : answer.getAttachments()) {
                    if (!imagePaths.contains(bean.getUrl())) {
                        deletedAttachmentIds.add(bean.getId());
                    }
                }
            }
            break;
        }
        return deletedAttachmentIds;
    }

    private List<String> getLocalImagePaths() {
        List<String> local = new ArrayList<>();
        for (String path : imagePaths) {
            if (!path.startsWith("http://") && !path.startsWith("https://")) {
                local.add(path);
            }
        }
        return local;
    }

    /**
     * 加载问题详情
     */
    private void loadAnswerDetail() {
        // The detail supplies the answer list that isIdeaAnswer, getDeletedAttachmentIds and the
        // edit prefill all rely on.
        Map<String, Object> params = new HashMap<>();
        params.put("ignore_delete", 1);
        showLoading();
        ApiClient.create(FaqApi.class).getQuestionDetail(questionId, params).enqueue(new Callback<AnswerItemModel>() {
            @Override
            public void onFailure(Call<AnswerItemModel> call, Throwable t) {
                dismissLoading();
                // Only edit mode needs the detail, so a failure closes the screen only when an
                // answer id is set. New-answer mode stays usable without it.
                if (!TextUtils.isEmpty(answerId)) {
                    ToastHelper.showToastText("获取问题详情失败，无法修改答案，请重试。");
                    finish();
                }
            }

            @Override
            public void onResponse(Call<AnswerItemModel> call, Response<AnswerItemModel> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    answerItemModel = response.body();
                    // Prefill happens only in edit mode and only for the answer whose id matches.
                    if (answerItemModel != null && !TextUtils.isEmpty(answerId) && answerItemModel.getAnswers() != null && answerItemModel.getAnswers().size() > 0) {
                        for (AcceptedAnswer answer : answerItemModel.getAnswers()) {
                            if (!TextUtils.equals(answerId, answer.getAnswer_id())) {
                                continue;
                            }
                            currentAnswer = answer;
                            // Commend content takes priority over the idea text, the same priority
                            // isIdeaAnswer uses.
                            if (!TextUtils.isEmpty(answer.getCommendContent())) {
                                contentEditText.setText(answer.getCommendContent());
                            } else if (!TextUtils.isEmpty(answer.getAnswer_idea())) {
                                contentEditText.setText(answer.getAnswer_idea());
                            }
                            if (answer.getAttachments() != null && answer.getAttachments().size() > 0) {
                                for (AttachmentBean bean : answer.getAttachments()) {
                                    if (TextUtils.isEmpty(bean.getUrl())) {
                                        continue;
                                    }
                                    // Server URLs go into imagePaths so they show in the grid.
                                    // They start with "http", so getLocalImagePaths skips them and
                                    // they are never uploaded again.
                                    imagePaths.add(bean.getUrl());
                                    initialImageUrls.add(bean.getUrl());
                                }
                                imageAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window, which dims it behind the image source popup.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick from either source is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 2001 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = UriPathUtils.getPath(activity2, uri);
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // Images are capped at five. A pick beyond the cap is dropped without a message.
                if (imagePaths.size() >= 5) {
                    return;
                }
                imagePaths.add(path);
                imageAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == TakePhotoActivity.REQUEST_CODE && data != null) {
            String path = data.getStringExtra("path");
            // The path comes from the "path" extra set by the photo screen, and a missing or empty
            // value adds nothing.
            if (path == null || TextUtils.isEmpty(path)) {
                return;
            }
            if (imagePaths.size() >= 5) {
                return;
            }
            imagePaths.add(path);
            imageAdapter.notifyDataSetChanged();
        }
    }

}
