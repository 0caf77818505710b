/*
 * Collects a feedback or complaint form, uploads any picked images one at a time to cloud storage,
 * then posts the form to the server. The form has optional complaint category and target radio
 * choices, a detail text, a contact field and up to five picked images. The "type" argument
 * decides whether the complaint section is shown and which module number is sent. A submit tap
 * validates the contact, drops repeat taps within one second, shows the loading dialog and starts
 * the upload chain. Each upload success raises uploadIndex and calls uploadNext, which records the
 * URL and either uploads the next path or calls submitFeedback. The loading dialog's show and
 * dismiss listeners disable and re-enable the submit button, and image picking goes through a
 * storage permission check and then a delayed handler message 4 that opens the gallery with
 * request code 34.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.PictureAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.UploadUtils;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudUploader;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;
import cn.edu.pellazo.aicfe.goots.utils.DeviceInfo;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.UriPathUtils;
import cn.edu.pellazo.aicfe.goots.utils.ValidationUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import com.permissionx.guolindev.request.PermissionBuilder;

import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 功能描述 意见反馈投诉
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener, TextWatcher, View.OnTouchListener {

    /**
     * The first three TextViews are form labels whose first character setHighlightText colors red.
     */
    private TextView complainTypeView;
    private TextView complainContentView;
    private TextView detailLabelView;
    private LinearLayout complainsLayout;
    private RadioGroup complainTypeGroup;
    private RadioGroup complainContentGroup;
    private EditText detailEdit;
    private EditText contactEdit;

    private TextView imageCountView;
    private RecyclerView pictureList;

    private Button submitButton;
    private PictureAdapter pictureAdapter;
    /**
     * Local file paths of picked images, capped at five by onAddClick and onActivityResult; the
     * same list is handed to PictureAdapter's constructor, and each change here is followed by
     * notifyDataSetChanged and a counter refresh.
     */
    private List<String> imagePaths;

    private LoadingDialog loadingDialog;
    /**
     * Set in onAttach and used for the permission check, hiding the keyboard and finishing the
     * screen after a successful submit.
     */
    private Activity activity;
    /**
     * Time in milliseconds of the last accepted submit tap, used by onClick to ignore taps that
     * come less than 1000 ms later.
     */
    private long lastSubmitTime = 0;

    /**
     * 0 shows the complaint section and sends module 1; any other value hides that section and
     * sends module 2.
     */
    private int feedbackType = 0;

    /**
     * The value is stored under "type", the key readArguments reads back, so the fragment should
     * be created through this factory.
     */
    public static FeedbackFragment newInstance(int type){
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        feedbackFragment.setArguments(bundle);

        return feedbackFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void initListeners() { }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        // If the bundle lacks "type", getInt returns 0, which selects complaint mode.
        feedbackType = getArguments().getInt("type");
    }

    @Override
    public void initViews() {
        complainTypeView = rootView.findViewById(R.id.tv_complain_type);
        complainContentView = rootView.findViewById(R.id.tv_complain_content);
        detailLabelView = rootView.findViewById(R.id.tv_detail);
        // The label text comes from the layout; only its first character is recolored.
        setHighlightText(complainTypeView, complainTypeView.getText().toString());
        setHighlightText(complainContentView, complainContentView.getText().toString());
        setHighlightText(detailLabelView, detailLabelView.getText().toString());

        complainsLayout = rootView.findViewById(R.id.ll_complains);
        complainTypeGroup = rootView.findViewById(R.id.rg_complains_type);
        // Default selections give each group a checked button, which submitFeedback looks up by
        // id.
        complainTypeGroup.check(R.id.rbtn_coach);
        complainContentGroup = rootView.findViewById(R.id.rg_complains_content);
        complainContentGroup.check(R.id.rbtn_teacher);

        detailEdit = rootView.findViewById(R.id.edt_detail);
        imageCountView = rootView.findViewById(R.id.tv_image_count);
        pictureList = rootView.findViewById(R.id.rv_picture);
        contactEdit = rootView.findViewById(R.id.edt_contact);
        submitButton = rootView.findViewById(R.id.btn_submit);

        // 仅 type 为 0 时显示投诉选项
        complainsLayout.setVisibility(feedbackType == 0 ? View.VISIBLE : View.GONE);

        submitButton.setOnClickListener(this);
        detailEdit.addTextChangedListener(this);
        detailEdit.setOnTouchListener(this);
        contactEdit.addTextChangedListener(this);
        // Five columns match the five-image cap, so all images fit in one row.
        pictureList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        imagePaths = new ArrayList<>();
        // The counter reads "(count/5)", for example "(0/5)" before any image is picked.
        imageCountView.setText("(" + imagePaths.size() + "/5)");

        pictureAdapter = new PictureAdapter(imagePaths, getContext());
        pictureAdapter.setActionListener(new PictureAdapter.ActionListener() {
            @Override
            public void onDelete(int position) {
                // Changing the adapter while RecyclerView computes its layout makes
                // notifyDataSetChanged throw, so a delete tap in that moment is ignored.
                if (pictureList.isComputingLayout()) {
                    return;
                }
                try {
                    imagePaths.remove(position);
                    pictureAdapter.notifyDataSetChanged();
                    imageCountView.setText("(" + imagePaths.size() + "/5)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAddClick(int position) {
                // Only a tap on the last laid-out child is taken as the add cell; with two images
                // shown plus the add cell there are three children, so position 2 opens the
                // picker.
                if (position == pictureList.getChildCount() - 1){
                    if (imagePaths.size() < 5){
                        try {
                            // 隐藏键盘
                            contactEdit.clearFocus();
                            detailEdit.clearFocus();
                            KeyboardUtils.hideKeyboard(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // When the permission is missing, this call only requests it and
                            // returns, so the gallery opens on a later tap after the permission
                            // has been granted.
                            boolean hasPermission = PermissionX.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (!hasPermission) {
                                PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) activity).permissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                                // The reason dialog is shown before the system permission prompt,
                                // with the denied permissions listed.
                                permissionBuilder.explainReasonBeforeRequest();
                                permissionBuilder.onExplainRequestReason((scope, deniedList) -> {
                                    scope.showRequestReasonDialog(
                                            deniedList,
                                            "好双师需要您授权开启以下权限",
                                            "我知道了"
                                    );
                                });
                                permissionBuilder.request((allGranted, grantedList, deniedList) -> {
                                    if (!allGranted) {
                                        ToastHelper.showToastText("好双师需要您在设置-应用管理-好双师-权限中开启存储权限。");
                                    }
                                });
                                return;
                            }
                        } catch (Exception e) {

                        }

                        // Dropping a pending message 4 means quick repeated taps queue only one
                        // gallery launch, 100 ms after the last tap.
                        if (handler.hasMessages(4)) {
                            handler.removeMessages(4);
                        }
                        handler.sendEmptyMessageDelayed(4, 100);
                    }
                }
            }
        });

        pictureList.setAdapter(pictureAdapter);

        // 初始化加载提示
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On dismiss the button state depends only on whether the untrimmed detail text is
                // empty; the contact field is not looked at here.
                if (!TextUtils.isEmpty(detailEdit.getText().toString()))// 问题描述不能为空
                    submitButton.setEnabled(true);
                else
                    submitButton.setEnabled(false);
            }
        });

        loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The button stays disabled while the dialog is up, so no second submit can start
                // during the upload chain.
                submitButton.setEnabled(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // checkContact shows its own toast before returning false.
                if(!checkContact())
                    return;

                // For example, a tap at 10000 ms and another at 10600 ms differ by 600 ms, under
                // 1000, so the second tap does nothing.
                if (System.currentTimeMillis() - lastSubmitTime < 1000) return;
                lastSubmitTime = System.currentTimeMillis();
                showLoading();
                // Each submit starts from the first image with no URLs collected.
                uploadIndex = 0;
                uploadedUrls.clear();
                // Null means there is no uploaded URL to record on the first step.
                uploadNext(null);

                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields must hold non-blank text after trimming, so input made only of spaces keeps
        // the button disabled.
        submitButton.setEnabled(!TextUtils.isEmpty(detailEdit.getText().toString().trim())
                && !TextUtils.isEmpty(contactEdit.getText().toString().trim()));
        String detailText = detailEdit.getText().toString();
        // At 500 or more characters this only shows a toast; nothing here cuts the text.
        if (detailText.length() >= 500) {
            ToastHelper.showToastText("字数上限500字");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Removing message 4 before clearing the handler stops a queued gallery launch from
        // running after the fragment is destroyed.
        if (handler != null) {
            handler.removeMessages(4);
            handler = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.edt_detail) {
            // Only when the detail text can scroll does the parent stop intercepting touches, so
            // the drag scrolls the text instead of the page; ACTION_UP hands touch control back.
            if (canScrollText(detailEdit)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        // Returning false lets the EditText still handle the touch itself, for cursor and focus.
        return false;
    }

    private boolean canScrollText(EditText editText) {
        int scrollY = editText.getScrollY();
        // The range is the text layout height minus the visible content height; a layout of 600 px
        // in a 300 px view with 20 px top and bottom padding gives 600 - 260 = 340.
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() -
                editText.getCompoundPaddingBottom());
        // With a range of 340 and scrollY 0, 0 < 339 holds, so the text counts as scrollable; a
        // range of 0 means the text fits and returns false.
        return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1);
    }

    private void setHighlightText(TextView textView, String s) {
        // The span covers index 0 up to 1, the first character, so s must not be empty or setSpan
        // throws.
        int start = 0;
        int end = 1;
        SpannableString strSpan = new SpannableString(s);
        ForegroundColorSpan redColor = new ForegroundColorSpan(Color.parseColor("#F24747"));
        strSpan.setSpan(redColor, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(strSpan);
    }

    private boolean checkContact() {
        {
            String textValue = contactEdit.getText().toString();
            if (TextUtils.isEmpty(textValue)) {
                ToastHelper.showToastText("联系方式不能为空");
                return false;
            }
            // Input is accepted if ValidationUtils takes it as either a phone number or an email
            // address.
            if (!ValidationUtils.isValidPhone(textValue) && !ValidationUtils.isValidEmail(textValue)) {
                ToastHelper.showToastText("联系方式格式有误");
                return false;
            }
        }

        return true;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 4 is the only one handled; it launches the gallery pick whose result
            // onActivityResult matches by request code 34.
            if (msg.what == 4) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 34);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == 34) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // If the path cannot be resolved, no image is added, but the counter below is
                    // still refreshed.
                    String path = UriPathUtils.getPath(getContext(), uri);
                    if (!TextUtils.isEmpty(path)){
                        // The cap is checked again here because the list can only grow through
                        // this result path.
                        if(imagePaths.size()<5) {
                            imagePaths.add(path);
                            pictureAdapter.notifyDataSetChanged();
                        }
                    }
                    imageCountView.setText("("+imagePaths.size()+"/5)");
                }

            }
        }
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
            // The message is set after show, on the dialog that is now visible.
            loadingDialog.setMessage("上传数据中...");
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }




    /**
     * Before initViews submitButton is null, so a call at that point does nothing.
     */
    public void setSubmitVisible(boolean visible) {
        if (submitButton != null) {
            if (visible) {
                submitButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when detail and contact are both blank after trimming and no image has been
     * picked.
     */
    public boolean isInputEmpty() {
        return !((detailEdit.getText().toString().trim().length() > 0) ||
                contactEdit.getText().toString().trim().length() > 0 ||
                imagePaths.size() > 0);
    }

    /**
     * Download URLs in upload order, filled by uploadNext and cleared by onClick before each
     * submit.
     */
    List<String> uploadedUrls = new ArrayList<>();
    /**
     * Index in imagePaths of the next image to upload; onSuccess raises it before calling
     * uploadNext.
     */
    int uploadIndex = 0;

    /**
     * 依次上传选中的图片，全部完成后提交反馈
     */
    public void uploadNext(UploadUtils pictureInfo) {
        if (pictureInfo != null){
            uploadedUrls.add(pictureInfo.getUrl());
        }

        // With three images, calls at index 0, 1 and 2 upload, and after the third success the
        // index equals 3, the size, so the form is submitted; with no images it is submitted at
        // once.
        if (imagePaths.size() == 0 || uploadIndex == imagePaths.size()) {
            uploadIndex = 0;
            submitFeedback();
        } else {
            uploadImage(imagePaths.get(uploadIndex));
        }
    }

    /**
     * 执行图片上传到云存储
     */
    private void uploadImage(String path) {
        if (path == null)
            return;

        QCloudUploader.getInstance().upload(context, path, "upload", new QCloudUploader.UploadCallback() {
            @Override
            public void onSuccess(UploadUtils pictureInfoBean) {
                uploadIndex++;
                uploadNext(pictureInfoBean);
            }

            @Override
            public void onError(String error) {
                // An error ends the chain and closes the dialog; onClick resets uploadIndex and
                // uploadedUrls before the next attempt, so images already uploaded are sent again.
                GootsLog.logErrorWithLocation("FeedbackFragment", "uploadImage", error);
                dismissLoading();
                ToastHelper.showToastText("图片上传失败请重试");
            }

            @Override
            public void onProgress(UploadUtils pictureInfo, long progress, long max) {

            }
        });

    }

    private String joinPaths(List<String> paths) {
        StringBuilder sb = new StringBuilder();
        // Paths are joined with a newline and none after the last, so ["a","b"] gives "a\nb" and
        // an empty list gives "".
        for (int i = 0; i < paths.size(); i++) {
            sb.append(paths.get(i));
            if (i != paths.size() - 1) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * 提交图片地址和反馈内容
     */
    private void submitFeedback() {

        // Module 1 is the complaint mode with the extra category and target fields; module 2 sends
        // only detail and contact.
        int module = (feedbackType == 0) ? 1 : 2;
        Map<String, String> description = new HashMap<>();
        if (module == 1) {
            // The checked ids rely on the default selections made in initViews.
            RadioButton complainTypeButton = rootView.findViewById(complainTypeGroup.getCheckedRadioButtonId());
            RadioButton complainContentButton = rootView.findViewById(complainContentGroup.getCheckedRadioButtonId());
            description.put("type", complainTypeButton.getText().toString());
            description.put("target", complainContentButton.getText().toString());
        }
        description.put("detail", detailEdit.getText().toString());
        description.put("contact", contactEdit.getText().toString());



        // The request fields are added to the map returned by getLoginParams.
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("module", module+"");
        params.put("creator_id", AppPreferences.getInstance().getUserId());
        // The platform value has the form "Android;model;OS version;app version name".
        params.put("platform", "Android;" + DeviceInfo.getModel() + ";" + DeviceInfo.getOsVersion() +";" + AppUtil.getVersionName(MyApplication.appContext));
        params.put("path", joinPaths(uploadedUrls));
        // The description is sent as one JSON string holding detail and contact, plus type and
        // target in complaint mode.
        params.put("description", JsonUtils2.toJson(description));

        ApiClient.create(LessonConferenceApi.class)
                .submitFeedback(params)
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        dismissLoading();
                        ToastHelper.showToastRes(R.string.connect_error);
                    }

                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        // Only code 0 ends the screen with the success toast. An HTTP error or
                        // another code keeps the form, so it can be sent again.
                        dismissLoading();
                        // Retrofit leaves body() null for non-2xx responses, so both cases take
                        // this branch.
                        if (response.body() == null || response.body().getCode() != 0) {
                            ToastHelper.showToastText("提交失败请重试");
                            return;
                        }
                            ToastHelper.showToastText("提交成功");
                            // This closes the hosting activity, not just this fragment.
                            activity.finish();


                    }
                });
    }

}
