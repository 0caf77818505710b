/*
 * Screen for writing or editing a study note on a saved favorite, with up to five pictures.
 * onCreate loads the favorite passed by start, fills in the text and the existing pictures, and
 * refreshImages draws the thumbnails plus an add tile. Picked or taken photos join attachments,
 * and deleting a stored picture records its id in deletedPicIds. On a confirmed submit, pictures
 * with an empty id are uploaded one at a time through a handler message loop. postExperience then
 * sends the text, the upload records and the deleted ids in one request, refreshing the favorites
 * list and closing the screen on success.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemBean;
import cn.edu.pellazo.aicfe.goots.crop.TakePhotoActivity;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsConfigResult;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsUploader;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachDentryInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachSessionInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FAQFavoriteFragment;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.UriPathUtils;

import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SlpFavAddStudyActivity extends BaseActivity {

  private TextView postButton;
  private EditText experienceEdit;
  private LinearLayout imageContainer;

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Set from the intent in onCreate. When it or its favorite id is missing, postExperience sends
   * nothing.
   */
  FaqFavoriteItemBean favoriteItem;
  PopupWindow popupWindow;
  /**
   * Server ids of stored pictures the user removed, sent as delete_experience_pic on submit.
   */
  private List<String> deletedPicIds = new ArrayList<>();


  /**
   * Records of pictures uploaded during the current submit, sent as add_experience_pic. Cleared at
   * the start of each confirmed submit.
   */
  private List<AttachUploadInfo> uploadedInfos = new ArrayList<>();
  /**
   * Position in the list of pictures still to upload; reset to 0 on each confirmed submit and
   * advanced after each successful upload or skipped empty path.
   */
  private int uploadIndex = 0;

  private void onPostClicked(View view) {
    confirmSubmit();
  }

  /**
   * Last step of the submit chain, reached once no picture is left to upload. The optional keys
   * are added only when their lists are non-empty, so a note with no picture changes sends just
   * the trimmed text. On a non-2xx response or a network failure it shows a toast and stays open,
   * keeping the text and pictures for another try.
   */
  private void postExperience() {
    showLoading();
    Map<String, Object> params = new HashMap<>();
    params.put("experience", experienceEdit.getText().toString().trim());
    if (uploadedInfos != null && uploadedInfos.size() > 0) {
      params.put("add_experience_pic", uploadedInfos);
    }
    if (deletedPicIds != null && deletedPicIds.size() > 0) {
      params.put("delete_experience_pic", deletedPicIds);
    }
    if (favoriteItem != null && !TextUtils.isEmpty(favoriteItem.getFavorite_id())) {
      ApiClient.create(GootsApi.class).updateFavoriteExperience(favoriteItem.getFavorite_id(), params).enqueue(
          new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable tr) {
              dismissLoading();
              ToastHelper.showToastRes(R.string.slp_fav_study_post_failed);
            }

            @Override
            public void onResponse(Call<ResponseBody> call,
                Response<ResponseBody> response) {
              dismissLoading();
              if (!response.isSuccessful()) {
                ToastHelper.showToastRes(R.string.slp_fav_study_post_failed);
                return;
              }
              ToastHelper.showToastRes(R.string.slp_fav_study_post_ok);
              // Tells the favorites list to reload before this screen closes.
              EventBus.getDefault().post(new FAQFavoriteFragment.RefreshEvent());
              finish();
            }
          });
    } else {
      // With no favorite id there is nothing to update, so only the loading indicator is removed.
      dismissLoading();
    }

  }

  /**
   * Created during activity construction, so the handler is bound to the looper of that thread.
   * Every step of the upload chain runs there.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
      // This is the only message code handled, and each such message advances the upload chain by
      // one step.
      if (msg.what == 0x2711) {
        uploadNextImage();
      }
    }
  };

  /**
   * Pictures shown on screen, covering both stored ones from the favorite and new local ones. An
   * empty id marks a picture still to upload.
   */
  private List<AttachmentBean> attachments = new ArrayList<>();

  /**
   * Rebuilds the pending path list on each call and uploads the entry at uploadIndex, so uploads
   * follow the order of attachments. Nothing in the upload steps sets an id on a bean, so the list
   * keeps its size while uploadIndex walks through it. Example: one stored picture and two new
   * ones give two pending paths; indexes 0 and 1 are uploaded, and index 2 leads to
   * postExperience.
   */
  private void uploadNextImage() {
    if (hasPendingImages()) {
      showLoading();
      //取出未上传的uri列表
      List<String> needUploadUris = new ArrayList<>();
      for (AttachmentBean bean : attachments) {
        if (TextUtils.isEmpty(bean.getId())) {
          needUploadUris.add(bean.getUrl());
        }
      }
      if (needUploadUris.size() > 0 && uploadIndex < needUploadUris.size()) {
        uploadImage(needUploadUris.get(uploadIndex));
      } else {
        postExperience();
      }
    } else {
      postExperience();
    }
  }


  /**
   * Builds the bottom popup once and reuses it afterwards. Each call dims the window to half
   * opacity, and the dismiss listener restores full opacity whichever button closes the popup.
   */
  private void showImageSourceDialog() {
    if (popupWindow == null) {
      View view = LayoutInflater.from(this)
          .inflate(R.layout.alert_dialog, null, false);
      // 创建PopupWindow对象，其中：
      // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
      // 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
      popupWindow = new PopupWindow(view,
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      // 设置PopupWindow的动画
      popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
      // 设置PopupWindow是否能获得焦点
      popupWindow.setFocusable(true);
      // 设置PopupWindow是否能响应外部点击事件
      popupWindow.setOutsideTouchable(true);
      // 设置PopupWindow的背景
      popupWindow.setBackgroundDrawable(new BitmapDrawable());
      // 设置软件盘的模式：SOFT_INPUT_ADJUST_RESIZE  这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
      popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      // 查找界面控件
      TextView camera = view.findViewById(R.id.answer_camera);
      TextView map = view.findViewById(R.id.answer_map);
      TextView cancle = view.findViewById(R.id.answer_cancle);
      cancle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          popupWindow.dismiss();
        }
      });
      map.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          Intent albumIntent = new Intent(Intent.ACTION_PICK,
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          // onActivityResult matches this request code to read the picked picture's Uri.
          startActivityForResult(albumIntent, 0x42);
          popupWindow.dismiss();
        }
      });
      camera.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The result is expected back in onActivityResult under TakePhotoActivity.REQUEST_CODE,
          // with the file path in the path extra.
          TakePhotoActivity.start(activity2, "");
          popupWindow.dismiss();
        }
      });
      // 设置PopupWindow退出监听
      popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
          // Restores full opacity after the dimming set when the popup was shown.
          setWindowAlpha(1f);
        }
      });
    }
    // 设置PopupWindow的显示位置
    setWindowAlpha(0.5f);
    // Anchored to the root layout at the bottom edge, with no offset.
    popupWindow.showAtLocation((View) findViewById(R.id.rl_main), Gravity.BOTTOM, 0, 0);
  }

  /**
   * An empty path is skipped by advancing the index and re-entering the loop, so one blank entry
   * does not stop the rest. On error the index is not advanced and no message is sent, so the
   * chain stops with a toast. The next confirmed submit starts again from index 0 with
   * uploadedInfos cleared, uploading every pending picture again.
   */
  private void uploadImage(String url) {
    if (TextUtils.isEmpty(url)) {
      uploadIndex++;
      handler.sendEmptyMessage(0x2711);
      return;
    }
    GootsLog.logErrorTag("SlpFavAddStudyActivity", "uploadImage url: " + url);
    QCloudGootsUploader.getInstance().upload(context2, url, "faq",
        new QCloudGootsUploader.UploadCallback() {
          @Override
          public void onError(String error) {
            dismissLoading();
            ToastHelper.showToastText("图片上传失败请重试");
          }

          @Override
          public void onSuccess(QCloudGootsConfigResult result, String localPath) {
            // The index moves only after a successful upload, which keeps uploadedInfos in the
            // same order as the pending paths.
            uploadIndex++;
            if (uploadedInfos == null) {
              uploadedInfos = new ArrayList<>();
            }
            uploadedInfos.add(buildUploadInfo(result, localPath));
            // Going through the handler instead of calling uploadNextImage directly runs the next
            // step on the handler's thread.
            handler.sendEmptyMessage(0x2711);
          }

          @Override
          public void onProgress(String filename, long process, long total) {

          }
        }
    );
  }


  /**
   * The favorite travels as a Serializable extra under fav_model, which onCreate reads back.
   */
  public static void start(Activity activity, FaqFavoriteItemBean model) {
    Intent intent = new Intent(activity, SlpFavAddStudyActivity.class);
    intent.putExtra("fav_model", model);
    activity.startActivity(intent);
  }

  /**
   * Requires non-empty text, then asks for confirmation. Only the confirm button starts the chain,
   * and without a network connection the tap is ignored with nothing shown.
   */
  private void confirmSubmit() {
    if (TextUtils.isEmpty(experienceEdit.getText())) {
      ToastHelper.showToastRes(R.string.slp_favorites_study_hint);
      return;
    }
    DialogUtils.showTwoButtonDialogWithLabels(context2, "确定提交学习心得吗？", "取消", "确定",
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (v.getId() == R.id.confirm) {
              if (!NetworkUtils2.isNetworkAvailable(context2)) {
                return;
              }
              // Resetting here makes each submit a fresh pass over the pending pictures, even
              // after an earlier pass stopped midway.
              uploadIndex = 0;
              if (uploadedInfos == null) {
                uploadedInfos = new ArrayList<>();
              }
              uploadedInfos.clear();
              uploadNextImage();
            }
          }
        }).show();
  }

  /**
   * Returns true when at least one attachment has an empty id; an empty list gives false.
   */
  private boolean hasPendingImages() {
    if (attachments.size() > 0) {
      for (AttachmentBean bean : attachments) {
        if (TextUtils.isEmpty(bean.getId())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Packs one upload result into the record the update request expects: the local file name and
   * size, plus the access url and storage key from the result. The dentry id is the current time
   * in milliseconds, so two uploads finishing in the same millisecond get the same id.
   */
  private AttachUploadInfo buildUploadInfo(QCloudGootsConfigResult result, String localPath) {
    String fileName = FileUtils.getFileName(localPath);
    AttachUploadInfo uploadInfo = new AttachUploadInfo();
    uploadInfo.setSource_file_name(fileName);
    AttachDentryInfo dentryInfo = new AttachDentryInfo();
    dentryInfo.setDentry_id(String.valueOf(System.currentTimeMillis()));
    dentryInfo.setName(fileName);
    dentryInfo.setSize(FileUtils.getFileSize(localPath));
    uploadInfo.setUpload_info(dentryInfo);
    AttachSessionInfo sessionInfo = new AttachSessionInfo();
    sessionInfo.setAccess_url(result.getUrl());
    sessionInfo.setDist_path(result.getKey());
    uploadInfo.setUpload_session(sessionInfo);
    return uploadInfo;
  }

  /**
   * Rebuilds the whole picture row from attachments on every change. Each attachment gets one
   * thumbnail with a delete icon, and an add tile follows only while there are fewer than five.
   */
  private void refreshImages() {
    imageContainer.removeAllViews();
    if (attachments.size() > 0) {
      for (AttachmentBean attachment : attachments) {
        String url = attachment.getUrl();
        View view = LayoutInflater.from(this)
            .inflate(R.layout.slp_fav_img_layout, null);
        ImageView imageView = view.findViewById(R.id.slp_fav_img);
        imageView.setPadding(10, 10, 10, 10);
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ArrayList<String> urls = new ArrayList<>();
            for (AttachmentBean bean : attachments) {
              urls.add(bean.getUrl());
            }
            Intent intent = new Intent(activity2, ImageViewbigActivity.class);
            intent.putExtra("document", urls);
            // indexOf finds the first equal url, so when two thumbnails share a url, both open the
            // viewer at the first one.
            intent.putExtra("index", urls.indexOf(attachment.getUrl()));
            activity2.startActivity(intent);
          }
        });
        com.bumptech.glide.Glide.with(this)
            .load(url)
            .placeholder(R.mipmap.slp_fav_downing_lose)
            .error(R.mipmap.slp_fav_downing_lose)
            .into(imageView);
        ImageView deleteView = view.findViewById(R.id.slp_fav_del);
        deleteView.setTag(url);
        deleteView.setOnClickListener(v -> {
          // Removes the bean captured for this thumbnail, not the one matching the url tag.
          removeAttachment(attachment, v);
        });
        imageContainer.addView(view);
      }

    }
    // Five is the picture cap; requestPermissionsAndPick checks it again before opening the
    // picker.
    if (attachments.size() < 5) {
      View view = LayoutInflater.from(this)
          .inflate(R.layout.slp_fav_add_img_layout, null);
      ImageView imageView = view.findViewById(R.id.slp_fav_add_img);
      imageView.setOnClickListener(v -> {
        requestPermissionsAndPick(v);
      });
      imageContainer.addView(view);
    }
  }

  private void initViews() {
    hideTitleRight();
    setTitleText(R.string.slp_favorites_study);
    hideTitleRight();
    experienceEdit = findViewById(R.id.slp_fav_edit);
    postButton = findViewById(R.id.slp_fav_post);
    imageContainer = findViewById(R.id.slp_fav_add_ll);
  }

  /**
   * Only stored pictures, which have an id, need a server-side delete. A new local picture is
   * simply dropped from the list.
   */
  private void removeAttachment(AttachmentBean bean, View v) {
    if (!TextUtils.isEmpty(bean.getId())) {
      deletedPicIds.add(bean.getId());
    }
    attachments.remove(bean);
    refreshImages();
  }

  /**
   * If any of camera, read storage or write storage is not granted, all three are requested
   * together, with an explanation dialog shown first. The popup opens once they are granted. Any
   * exception raised here is caught, and the tap then does nothing.
   */
  private void requestPermissionsAndPick(View v) {
    if (attachments.size() < 5) {
      try {
        if (!com.permissionx.guolindev.PermissionX.isGranted(this, Manifest.permission.CAMERA) ||
            !com.permissionx.guolindev.PermissionX.isGranted(activity2, Manifest.permission.READ_EXTERNAL_STORAGE) ||
            !com.permissionx.guolindev.PermissionX.isGranted(activity2, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
          PermissionBuilder permissions = com.permissionx.guolindev.PermissionX.init((FragmentActivity) activity2)
              .permissions(Manifest.permission.CAMERA,
                  Manifest.permission.READ_EXTERNAL_STORAGE,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE);
          permissions.explainReasonBeforeRequest();
          permissions.onExplainRequestReason((scope, deniedList) -> {
            scope.showRequestReasonDialog(deniedList, "好双师需要您授权开启以下权限", "我知道了");
          });
          permissions
              .request((allGranted, grantedList, deniedList) -> {
                onPermissionResult(allGranted, grantedList, deniedList);
              });

        } else {
          showImageSourceDialog();
        }

      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Anything short of all three grants shows a toast and leaves the popup closed.
   */
  private void onPermissionResult(boolean allGranted, List grantedList, List deniedList) {
    if (allGranted) {
      showImageSourceDialog();
    } else {
      ToastHelper.showToastText("请开启相机和存储权限");
    }
  }

  /**
   * Sets the opacity of the whole activity window, where 1 is fully opaque.
   */
  public void setWindowAlpha(float alpha) {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.alpha = alpha;
    getWindow().setAttributes(lp);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled results and results without data are ignored.
    if (resultCode == Activity.RESULT_OK) {
      if (data == null) {
        return;
      }
      if (requestCode == 0x42) {
        Uri selectedPhoto = data.getData();
        if (selectedPhoto != null) {
          String realImagePath = UriPathUtils.getPath(context2, selectedPhoto);
          // The new attachment is built from the local path alone; the upload loop later picks up
          // any attachment whose id is empty.
          attachments.add(new AttachmentBean(realImagePath));
          refreshImages();
        }
      } else if (requestCode == TakePhotoActivity.REQUEST_CODE) {
        String path = data.getStringExtra("path");
        attachments.add(new AttachmentBean(path));
        refreshImages();
      }

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.slp_favorite_activity_slp_favorites_add_study);
    initViews();
    // Null when the activity starts without the fav_model extra; the later checks then skip
    // prefilling and posting.
    favoriteItem = (FaqFavoriteItemBean) getIntent().getSerializableExtra("fav_model");
    postButton.setOnClickListener(v -> {
      onPostClicked(v);
    });
    // The prefill runs before the watcher is added, so afterTextChanged does not fire for it and
    // the button's enabled state is not updated for the prefilled text.
    if (favoriteItem != null && !TextUtils.isEmpty(favoriteItem.getExperience())) {
      experienceEdit.setText(favoriteItem.getExperience());
    }
    experienceEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Disables posting while the field is empty; confirmSubmit still checks the text itself.
        postButton.setEnabled(!TextUtils.isEmpty(s.toString()));
      }
    });
    if (favoriteItem != null && favoriteItem.getExperience_pic() != null
        && favoriteItem.getExperience_pic().size() > 0) {
      // Stored pictures are added as given, and their ids are what removeAttachment later records
      // for deletion.
      attachments.addAll(favoriteItem.getExperience_pic());
    }
    refreshImages();
  }
}
