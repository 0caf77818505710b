/*
 * Lets a user book a tutoring time slot with one teacher, optionally attaching a reason and up to
 * five photos, and cancel that teacher's not-yet-started bookings. loadSubscribeData fetches the
 * teacher's open slots and groups them by date into weekdays. The selected day's slots go into
 * slotList for the drop-down popup, and loadReservedAppointments refreshes reservedList.
 * Submitting shows a confirm dialog, then uploadPendingImages uploads the photos one at a time
 * through the handler, collecting attachments, before submitAppointment posts the booking. A
 * successful booking or cancel reloads the data and sets RESULT_OK for the caller.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.SlotAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;
import cn.edu.pellazo.aicfe.goots.bean.AppointmentCoachWeekdayBean;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsError400Result;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsConfigResult;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsUploader;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachDentryInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachSessionInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.UriPathUtils;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The request codes 2001 (gallery pick) and 2002 (used by start) keep this screen's results apart
 * from each other.
 */
public class AppointmentCoachActivity extends BaseActivity {

    /**
     * One entry per distinct subscribe date, each holding that date's slots; rebuilt on every
     * loadSubscribeData response.
     */
    private List<AppointmentCoachWeekdayBean> weekdays = new ArrayList<>();
    private WeekdayAdapter weekdayAdapter;
    private RecyclerView weekdayRecycler;
    private TextView timeText;
    private TextView submitButton;
    private ImageView extendIcon;
    private LinearLayout timeLayout;
    private CountingEditText reasonEdit;

    private PopupWindow sortPopup;
    private SlotAdapter slotAdapter;
    private ImageGridAdapter imageAdapter;
    private Dialog cancelDialog;
    /**
     * Position in reservedList of the booking the user tapped to cancel; -1 means none is
     * selected.
     */
    private int selectedReservedIndex = -1;

    private TextView reservedText;
    private RecyclerView reservedRecycler;
    private ReservedAdapter reservedAdapter;
    private List<AppointmentBean> reservedList = new ArrayList<>();
    private List<AppointmentBean> slotList = new ArrayList<>();
    /**
     * Filled from the "teacher_id" intent extra in onCreate; every request except
     * cancelAppointment uses it.
     */
    private String teacherId = "";
    private Dialog confirmDialog;
    /**
     * Runs on the main looper, so uploader callbacks that post 1002 continue the upload chain on
     * the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1001 is posted with a short delay from onAddClick; 2001 brings the picked image
                // back through onActivityResult.
                case 1001:
                    // 打开相册选择图片
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2001);
                    break;
                // 1002 is posted after each successful image upload, so the next
                // uploadPendingImages call sees the incremented uploadIndex.
                case 1002:
                    // 继续上传下一张图片或提交预约
                    uploadPendingImages();
                    break;
            }
        }
    };

    /**
     * Hides both the "reserved" title and its list when there is nothing to cancel, and shows them
     * otherwise.
     */
    private void updateReservedVisibility() {
        reservedText.setVisibility(reservedList.size() > 0 ? View.VISIBLE : View.GONE);
        reservedRecycler.setVisibility(reservedList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches up to 10 bookings with status not_start for this teacher, starting at offset 0; the
     * query uses the teacher only, not the selected day's date.
     */
    private void loadReservedAppointments() {
        int selectedIndex = weekdayAdapter.getSelectedIndex();
        AppointmentCoachWeekdayBean bean = weekdays.get(selectedIndex);
        // A null weekday entry empties the reserved list without making a request.
        if (bean == null) {
            reservedList.clear();
            reservedAdapter.notifyDataSetChanged();
            updateReservedVisibility();
            return;
        }
        // With limit 10 and offset 0, only the first page of bookings is shown; any past the tenth
        // are not listed.
        Map<String, Object> params = new HashMap<>();
        params.put("teacher_id", teacherId);
        params.put("status", "not_start");
        params.put("limit", 10);
        params.put("offset", 0);

        ApiClient.create(MasterApi.class)
                .getSubscribeHistory(params)
                .enqueue(new Callback<GootsBaseResult<AppointmentBean>>() {

                    @Override
                    public void onResponse(Call<GootsBaseResult<AppointmentBean>> call, Response<GootsBaseResult<AppointmentBean>> response) {
                        // The list is cleared before the result is checked, so a failed or empty
                        // response leaves no stale bookings on screen.
                        reservedList.clear();
                        reservedAdapter.notifyDataSetChanged();
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getItems() != null && response.body().getItems().size() > 0) {
                                List<AppointmentBean> items = response.body().getItems();
                                reservedList.addAll(items);
                                reservedAdapter.notifyDataSetChanged();
                                reservedAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs for success and for error responses alike, hiding the section when
                        // nothing was added.
                        updateReservedVisibility();
                    }

                    @Override
                    public void onFailure(Call<GootsBaseResult<AppointmentBean>> call, Throwable t) {
                        // A network failure shows an empty reserved section instead of the
                        // previous results.
                        reservedList.clear();
                        reservedAdapter.notifyDataSetChanged();
                        updateReservedVisibility();
                    }
                });
    }

    /**
     * Rebuilds weekdays from the teacher's open slots, selects the first day and loads its slots
     * and reservations; it also runs again after each successful booking or cancel to refresh the
     * screen.
     */
    private void loadSubscribeData() {
        showLoading("获取数据中");
        ApiClient.create(MasterApi.class)
                .getMasterInfo(teacherId)
                .enqueue(new Callback<GuideTeacherInfo>() {
                    @Override
                    public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                        dismissLoading();
                        if (response.isSuccessful() && response.body() != null) {
                            // Old days are dropped only once a successful body arrives; a failed
                            // response keeps the previous days on screen.
                            weekdays.clear();
                            weekdayAdapter.notifyDataSetChanged();
                            GuideTeacherInfo resultBean = response.body();
                            if (resultBean.getSubscribeRangeList() != null
                                    && resultBean.getSubscribeRangeList() != null
                                    && resultBean.getSubscribeRangeList().size() > 0) {
                                // Groups slots by subscribe date with a linear search. For
                                // example, slots (D1, 9-10), (D1, 10-11), (D2, 9-10) give two
                                // weekday entries: D1 with two slots and D2 with one.
                                for (AppointmentBean item : resultBean.getSubscribeRangeList()) {
                                    if (item != null) {
                                        String subscribeDate = item.getSubscribeDate();
                                        boolean isFind = false;
                                        // An item with an empty date never matches an existing
                                        // entry, so each such item gets its own weekday entry.
                                        if (!TextUtils.isEmpty(subscribeDate) && weekdays.size() > 0) {
                                            for (AppointmentCoachWeekdayBean weekdayBean : weekdays) {
                                                if (weekdayBean != null) {
                                                    if (subscribeDate.equals(weekdayBean.getDate())) {
                                                        weekdayBean.getSubscribeRangeList().add(item);
                                                        isFind = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // A new day takes its weekday value from the first slot
                                        // seen for that date.
                                        if (!isFind) {
                                            AppointmentCoachWeekdayBean weekdayBean = new AppointmentCoachWeekdayBean();
                                            weekdayBean.setDate(subscribeDate);
                                            weekdayBean.setWeekday(item.getWeekDay());
                                            weekdayBean.setSubscribeRangeList(new ArrayList<>());
                                            weekdayBean.getSubscribeRangeList().add(item);
                                            weekdays.add(weekdayBean);
                                        }
                                    }
                                }
                                // Dates are compared as strings, with null dates last; below API
                                // 24 the server's order is kept unsorted.
                                if (weekdays.size() > 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        weekdays.sort(Comparator.comparing(AppointmentCoachWeekdayBean::getDate, Comparator.nullsLast(Comparator.naturalOrder())));
                                    }
                                    // The first day after sorting is always selected, so a
                                    // previous selection is not kept after a refresh.
                                    weekdayAdapter.setSelectedIndex(0);
                                    weekdayAdapter.notifyDataSetChanged();
                                    updateSlotList(0);
                                    loadReservedAppointments();
                                }
                            } else {
                                // The server returned no slots, so the time display is cleared.
                                timeText.setText("");
                            }
                        } else {
                            ToastHelper.showToastText("获取数据失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                        dismissLoading();
                        ToastHelper.showToastRes(R.string.connect_error);
                    }
                });
    }

    /**
     * Builds the slot drop-down once and reuses it; slotAdapter is created here, so initViews must
     * call this before any weekday or slot update.
     */
    private void initSortPopup() {
        if (sortPopup == null) {
            sortPopup = new PopupWindow(activity2);
            View contentView = View.inflate(activity2, R.layout.pop_layout_live_sort, null);
            sortPopup.setContentView(contentView);

            RecyclerView sortRecycler = contentView.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(sortRecycler.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            sortRecycler.setLayoutManager(layoutManager);
            // Tapping the popup's background dims area closes it.
            contentView.setOnClickListener(this::onSortPopupClicked);

            slotAdapter = new SlotAdapter(activity2, slotList, (int index, AppointmentBean item) -> onSlotSelected(index, item));
            sortRecycler.setAdapter(slotAdapter);

            // The 0x40 alpha gives a translucent dark overlay, and full width and height make it
            // cover the screen below the anchor.
            sortPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
            sortPopup.setOutsideTouchable(true);
            sortPopup.setFocusable(true);
            sortPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sortPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Every dismissal, by slot pick, background tap or outside touch, restores the
            // collapsed arrow icon.
            sortPopup.setOnDismissListener(() -> resetExtendIcon());
        }
    }

    /**
     * Binds views and creates adapters over the shared lists; onCreate runs this before
     * loadSubscribeData so the adapters exist when responses arrive.
     */
    private void initViews() {
        setTitleText("预约时间");
        weekdayRecycler = findViewById(R.id.rv_weekday);
        timeText = findViewById(R.id.tv_appointment_time);
        extendIcon = findViewById(R.id.iv_extend);
        reasonEdit = findViewById(R.id.et_reason);
        reasonImageRecycler = findViewById(R.id.rv_reason_img);
        submitButton = findViewById(R.id.tv_submit);
        timeLayout = findViewById(R.id.ll_appointment_time);
        reservedText = findViewById(R.id.tv_reserved);
        reservedRecycler = findViewById(R.id.rv_reserved);

        // One listener handles both the time row and the submit button, switching on the view id
        // in onViewClick.
        timeLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        // Tapping a day reloads the slot list but does not refresh the reserved bookings.
        weekdayAdapter = new WeekdayAdapter(this, weekdays);
        weekdayAdapter.setOnItemClickListener((int index) -> onWeekdaySelected(index));
        weekdayRecycler.setAdapter(weekdayAdapter);
        weekdayRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Holds local file paths of the chosen photos; the adapter shows them plus an add button.
        reasonImages = new ArrayList<>();
        imageAdapter = new ImageGridAdapter(this, reasonImages);
        imageAdapter.setShowAddButton(true);
        // Handles the three actions on the photo grid: opening a photo full screen, deleting one
        // and adding one.
        imageAdapter.setOnImageClickListener(new ImageGridAdapter.ImageClickListener() {
            @Override
            public void onImageClick(int position) {
                // Opens the full-size viewer at the tapped position; the cast works because
                // reasonImages is created as an ArrayList.
                ImageViewbigActivity.startWithDocuments(activity2, (ArrayList<String>) reasonImages, position);
            }

            @Override
            public void onDeleteClick(int position) {
                // Removing any photo resets uploadIndex and clears attachments, so the next submit
                // uploads every remaining photo again and no attachment points to a deleted image.
                reasonImages.remove(position);
                uploadIndex = 0;
                attachments.clear();
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAddClick(int position) {
                // Without read storage access it asks for the permission and returns; once access
                // is granted the user taps add again to open the gallery.
                try {
                    if (!PermissionX.isGranted(activity2, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) activity2).permissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                        permissionBuilder.explainReasonBeforeRequest();
                        permissionBuilder.onExplainRequestReason((scope, deniedList) -> {
                            String permissionHint = "好双师需要您授权开启以下权限";
                            String btnPositive = "我知道了";
                            scope.showRequestReasonDialog(deniedList, permissionHint, btnPositive);
                        });
                        permissionBuilder.request((allGranted, grantedList, deniedList) -> {
                            if (!allGranted) {
                                ToastHelper.showToastText("好双师需要您在设置-应用管理-好双师-权限中开启存储权限。");
                            }
                        });
                        // Returning here means the gallery never opens in the same tap that
                        // triggers the permission request.
                        return;
                    }
                } catch (Exception e) {
                }
                // Taps that come too quickly under this key are ignored.
                if (ClickGuard.isFastClick("AppointmentCoachActivity_addImage")) {
                    return;
                }
                // 延迟打开相册，避免重复发送
                if (handler.hasMessages(1001)) {
                    handler.removeMessages(1001);
                }
                // Removing any queued 1001 before posting a new one means a burst of taps opens
                // the gallery only once, 100 ms after the last tap.
                handler.sendEmptyMessageDelayed(1001, 100);
            }
        });
        reasonImageRecycler.setAdapter(imageAdapter);
        // A four-column grid for the photo thumbnails.
        reasonImageRecycler.setLayoutManager(new GridLayoutManager(this, 4));

        reservedAdapter = new ReservedAdapter(this, reservedList);
        reservedAdapter.setOnItemClickListener((int index) -> onReservedSelected(index));
        reservedRecycler.setAdapter(reservedAdapter);
        reservedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Shown at first, then hidden by updateReservedVisibility if the load returns nothing.
        reservedText.setVisibility(View.VISIBLE);
        reservedRecycler.setVisibility(View.VISIBLE);

        // Must come after the weekday adapter exists, since loads that use slotAdapter may start
        // right after initViews.
        initSortPopup();
    }

    private void onSortPopupClicked(View v) {
        sortPopup.dismiss();
    }

    /**
     * Only updates the displayed text; submitAppointment reads the chosen slot from
     * slotAdapter.getSelectedIndex(), not from this text.
     */
    private void onSlotSelected(int index, AppointmentBean item) {
        timeText.setText(item.getStartTime() + "-" + item.getEndTime());
        sortPopup.dismiss();
    }

    private void resetExtendIcon() {
        extendIcon.setImageResource(R.mipmap.icon_more);
    }

    /**
     * Switching days resets the slot selection to the day's first slot through updateSlotList.
     */
    private void onWeekdaySelected(int index) {
        weekdayAdapter.setSelectedIndex(index);
        weekdayAdapter.notifyDataSetChanged();
        updateSlotList(index);
    }

    /**
     * The index is kept so that onCancelDialogConfirm knows which reserved booking to cancel.
     */
    private void onReservedSelected(int index) {
        selectedReservedIndex = index;
        showCancelDialog();
    }

    /**
     * Submit is guarded against repeated taps; the time row just opens the slot drop-down.
     */
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                if (!ClickGuard.isFastClick("AppointmentCoachActivity_submit")) {
                    showBookDialog();
                }
                break;
            case R.id.ll_appointment_time:
                showSortPopup();
                break;
        }
    }

    /**
     * The cancel button, the close icon and the dismiss listener all clear the pending selection,
     * so a later confirm cannot act on an old tap.
     */
    private void onCancelDialogCancel(View v) {
        cancelDialog.dismiss();
        selectedReservedIndex = -1;

    }

    private void onCancelDialogClose(View v) {
        cancelDialog.dismiss();
        selectedReservedIndex = -1;

    }

    /**
     * Also covers closing by an outside touch, which the dialog allows.
     */
    private void onCancelDialogDismissed(DialogInterface dialog) {
        selectedReservedIndex = -1;
    }

    /**
     * cancelAppointment runs only while a reserved booking is still selected.
     */
    private void onCancelDialogConfirm(View v) {
        cancelDialog.dismiss();
        if (selectedReservedIndex >= 0) {
            cancelAppointment();
        }
    }

    /**
     * The dialog is closed before the upload and submit chain starts, and that chain shows its own
     * loading indicator.
     */
    private void onBookDialogConfirm(View v) {
        dismissBookDialog();
        uploadPendingImages();
    }

    private void onBookDialogCancel(View v) {
        dismissBookDialog();
    }

    private void onBookDialogClose(View v) {
        dismissBookDialog();
    }

    /**
     * Assigned at field initialisation, so it already exists when initViews attaches it to the
     * views.
     */
    private View.OnClickListener clickListener = this::onViewClick;
    /**
     * Upload results collected in the same order as reasonImages and sent with the booking;
     * cleared by delete and by resetForm.
     */
    private List<AttachUploadInfo> attachments = new ArrayList<>();
    /**
     * Index of the next photo to upload; it moves forward only on a successful upload, so after a
     * failure the next submit resumes at the failed photo.
     */
    private int uploadIndex = 0;

    /**
     * Called after a successful booking so the reason, photos and upload progress are not reused
     * for the next one.
     */
    private void resetForm() {
        reasonEdit.setText("");
        reasonImages.clear();
        uploadIndex = 0;
        attachments.clear();
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the chosen day's slots into the shared list that the popup adapter shows, selects the
     * first slot and shows its "start-end" text.
     */
    private void updateSlotList(int index) {
        slotList.clear();
        slotAdapter.notifyDataSetChanged();
        slotList.addAll(weekdays.get(index).getSubscribeRangeList());
        slotAdapter.setSelectedIndex(0);
        slotAdapter.notifyDataSetChanged();
        // For a first slot from 09:00 to 10:00 the row reads "09:00-10:00".
        timeText.setText(slotList.get(0).getStartTime() + "-" + slotList.get(0).getEndTime());
    }

    /**
     * Returns early if the popup is already showing, so it is never shown twice.
     */
    private void showSortPopup() {
        if (sortPopup.isShowing()) {
            return;
        }
        PopupUtils.showAsDropDown(activity2, sortPopup, timeLayout, 0, 0);
        extendIcon.setImageResource(R.mipmap.icon_up);
    }

    /**
     * The cancel dialog is built once and reused; only its target changes through
     * selectedReservedIndex.
     */
    private void showCancelDialog() {
        if (cancelDialog == null) {
            View contentView = LayoutInflater.from(context2).inflate(R.layout.dialog_cancel_appointment, null);
            cancelDialog = new Dialog(context2, R.style.dialog);
            cancelDialog.setContentView(contentView);
            cancelDialog.setCanceledOnTouchOutside(true);
            DialogUtils.showDialog(cancelDialog);
            contentView.findViewById(R.id.confirm).setOnClickListener((View v) -> onCancelDialogConfirm(v));
            contentView.findViewById(R.id.cancel).setOnClickListener(v -> onCancelDialogCancel(v));
            contentView.findViewById(R.id.iv_cancel).setOnClickListener(v -> onCancelDialogClose(v));
            cancelDialog.setOnDismissListener(dialog -> onCancelDialogDismissed(dialog));
        }
        // The dialog may already be showing right after it is built, so show is called only if it
        // is not.
        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    /**
     * The confirm dialog is thrown away and rebuilt each time, so its message always matches the
     * current day and slot.
     */
    private void showBookDialog() {
        // This also sets confirmDialog to null, which makes the build branch below always run.
        dismissBookDialog();
        if (confirmDialog == null) {
            View contentView = LayoutInflater.from(context2).inflate(R.layout.dialog_cancel_appointment, null);
            confirmDialog = new Dialog(context2, R.style.dialog);
            confirmDialog.setContentView(contentView);
            confirmDialog.setCanceledOnTouchOutside(true);
            DialogUtils.showDialog(confirmDialog);
            TextView contentText = contentView.findViewById(R.id.content);
            TextView confirmButton = contentView.findViewById(R.id.confirm);
            TextView cancelButton = contentView.findViewById(R.id.cancel);
            // The message text, the button labels and the click listeners are set only when a
            // weekday is selected.
            if (weekdays != null && weekdays.size() > 0
                    && weekdayAdapter.getSelectedIndex() >= 0
                    && weekdays.get(weekdayAdapter.getSelectedIndex()) != null) {
                String date = weekdays.get(weekdayAdapter.getSelectedIndex()).getDate();
                if (TextUtils.isEmpty(date)) {
                    date = "";
                }
                // For day D and time text "09:00-10:00" the message ends with "D 09:00-10:00".
                date += (" " + timeText.getText().toString());
                if (TextUtils.isEmpty(date)) {
                    date = "";
                }
                contentText.setText("请确认预约时间：" + date);
                confirmButton.setText("确认");
                cancelButton.setText("取消");
                // The shared cancel-booking layout is reused here, with its text and actions
                // replaced for booking.
                confirmButton.setOnClickListener(v -> onBookDialogConfirm(v));
                contentView.findViewById(R.id.cancel).setOnClickListener(v -> onBookDialogCancel(v));
                contentView.findViewById(R.id.iv_cancel).setOnClickListener(v -> onBookDialogClose(v));
            }
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * The teacher id goes in as the "teacher_id" extra, and the caller gets this screen's
     * RESULT_OK under request code 2002.
     */
    public static void start(Activity activity, String teacherId) {
        Intent intent = new Intent(activity, AppointmentCoachActivity.class);
        intent.putExtra("teacher_id", teacherId);
        activity.startActivityForResult(intent, 2002);
    }

    /**
     * The final step of the submit chain; it runs after every photo is uploaded, or right away
     * when there are none.
     */
    private void submitAppointment() {
        Map<String, Object> params = new HashMap<>();
        // The date and weekday come from the selected day entry, not from the slot.
        AppointmentCoachWeekdayBean weekday = weekdays.get(weekdayAdapter.getSelectedIndex());
        params.put("subscribe_date", weekday.getDate());
        params.put("week_day", weekday.getWeekday());
        // The start and end times come from the slot adapter's selected position inside the
        // current slotList.
        AppointmentBean slot = slotList.get(slotAdapter.getSelectedIndex());
        params.put("start_time", slot.getStartTime());
        params.put("end_time", slot.getEndTime());
        params.put("subscribe_reason", reasonEdit.getText().toString());
        // The attachments key is sent only when at least one photo was uploaded.
        if (attachments != null && attachments.size() > 0) {
            params.put("attachments", attachments);
        }
        showLoading();
        ApiClient.create(MasterApi.class)
                .subscribeMaster(teacherId, params)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dismissLoading();
                        // After a successful booking, the form is cleared, the data reloaded and
                        // RESULT_OK set so the caller can refresh.
                        if (response.isSuccessful()) {
                            resetForm();
                            ToastHelper.showToastText("预约成功");
                            loadSubscribeData();
                            setResult(RESULT_OK);
                        } else {
                            // For a 400 response the error body is parsed so the server's message
                            // follows "预约失败，"; other failures show a generic retry message.
                            if (response.code() == 400) {
                                StringBuilder stringBuilder = new StringBuilder("预约失败，");
                                try {
                                    String message = response.errorBody().string();
                                    GootsError400Result bean = JsonUtils2.fromJson(message, GootsError400Result.class);
                                    if (bean != null && !TextUtils.isEmpty(bean.getErrorMessage())) {
                                        ToastHelper.showToastText(stringBuilder.append(bean.getErrorMessage()).toString());
                                    } else {
                                        ToastHelper.showToastText("预约失败，请重试。");
                                    }
                                } catch (IOException e) {
                                    ToastHelper.showToastText("预约失败，请重试。");
                                }
                            } else {
                                ToastHelper.showToastText("预约失败，请重试。");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissLoading();
                        ToastHelper.showToastRes(R.string.connect_error);
                    }
                });
    }

    /**
     * Each call either uploads the photo at uploadIndex and returns, or, once every photo is done,
     * submits. A successful upload posts 1002, which calls this again, so the photos go up one
     * after another in list order.
     */
    private void uploadPendingImages() {
        if (reasonImages != null && reasonImages.size() > 0) {
            // With three photos this runs three uploads; on the fourth call uploadIndex equals 3
            // and submitAppointment runs.
            if (uploadIndex < reasonImages.size()) {
                uploadImage(reasonImages.get(uploadIndex));
                return;
            }
        }
        // Also reached right away when no photo was chosen.
        submitAppointment();
    }

    /**
     * Sets the field to null after dismissing, so showBookDialog builds a new dialog next time.
     */
    private void dismissBookDialog() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    /**
     * Uploads one local file under the "subscribeimg" prefix; an empty path starts no upload.
     */
    private void uploadImage(String filePathReason) {
        if (!TextUtils.isEmpty(filePathReason)) {
            QCloudGootsUploader.getInstance().upload(context2, filePathReason, "subscribeimg", new QCloudGootsUploader.UploadCallback() {

                @Override
                public void onProgress(String file, long complete, long target) {

                }

                @Override
                public void onSuccess(QCloudGootsConfigResult bean, String filePathReason) {
                    // The index moves forward before the next step is posted, so the handler's
                    // uploadPendingImages picks the following photo.
                    uploadIndex++;
                    if (attachments == null) {
                        attachments = new ArrayList<>();
                    }
                    attachments.add(buildAttachment(bean, filePathReason));
                    // The next step goes through the handler instead of a direct call, so it runs
                    // on the main thread.
                    handler.sendEmptyMessage(1002);
                }

                @Override
                public void onError(String cosPath) {
                    // A failed upload stops the chain; uploadIndex and the attachments collected
                    // so far are kept for the next submit.
                    dismissLoading();
                    ToastHelper.showToastText("图片上传失败请重试");
                }
            });
        }
    }

    /**
     * Turns an upload result into the attachment the booking request sends, with the file name and
     * size taken from the local file.
     */
    private AttachUploadInfo buildAttachment(QCloudGootsConfigResult bean, String filePath) {
        String title = FileUtils.getFileName(filePath);
        AttachUploadInfo attach = new AttachUploadInfo();
        attach.setSource_file_name(title);
        AttachDentryInfo upload_info = new AttachDentryInfo();
        // The entry id is the current time in milliseconds, so two files uploaded in the same
        // millisecond get the same id.
        upload_info.setDentry_id(String.valueOf(System.currentTimeMillis()));
        upload_info.setName(title);
        upload_info.setSize(FileUtils.getFileSize(filePath));
        attach.setUpload_info(upload_info);
        AttachSessionInfo upload_session = new AttachSessionInfo();
        // The access URL and storage key come from the upload result; the local path is used only
        // for the name and size.
        upload_session.setAccess_url(bean.getUrl());
        upload_session.setDist_path(bean.getKey());
        attach.setUpload_session(upload_session);
        return attach;
    }

    /**
     * Set in initViews; declared here, after the methods, but used throughout the class.
     */
    private RecyclerView reasonImageRecycler;
    /**
     * Created in initViews; onActivityResult caps it at five paths.
     */
    private List<String> reasonImages;

    /**
     * Cancels the selected reserved booking using its own date, times and teacher id, sending
     * week_day as 0.
     */
    private void cancelAppointment() {
        Map<String, Object> params = new HashMap<>();
        AppointmentBean indexBean = reservedList.get(selectedReservedIndex);
        params.put("subscribe_date", indexBean.getSubscribeDate());
        // The weekday value is always 0 here, whichever day the booking is on.
        params.put("week_day", 0);
        params.put("start_time", indexBean.getStartTime());
        params.put("end_time", indexBean.getEndTime());
        showLoading();
        // The path id comes from the booking itself, not from the screen's teacherId.
        ApiClient.create(MasterApi.class)
                .cancelSubscribe(indexBean.getTeacherId(), params)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dismissLoading();

                        // The selection is cleared whatever the outcome, so a later confirm needs
                        // a new tap on a booking.
                        selectedReservedIndex = -1;
                        if (response.isSuccessful()) {
                            ToastHelper.showToastText("取消预约成功");
                            setResult(RESULT_OK);
                            // The reload rebuilds the days and slots and, through
                            // loadReservedAppointments, drops the cancelled booking from the list.
                            loadSubscribeData();
                            updateReservedVisibility();
                        } else {
                            ToastHelper.showToastText("取消预约失败");
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        selectedReservedIndex = -1;
                        dismissLoading();
                        ToastHelper.showToastRes(R.string.connect_error);
                    }
                });

    }

    /**
     * Handles only a successful gallery pick (request 2001); a cancelled pick does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the gallery, leaves the photo
        // list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2001) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (null != selectedImage) {
                        String filePathReason = UriPathUtils.getPath(activity2, selectedImage);
                        if (!TextUtils.isEmpty(filePathReason)) {
                            // Picks past the fifth photo are ignored without any message, and a
                            // Uri that resolves to no file path is dropped too.
                            if (reasonImages.size() < 5) {
                                reasonImages.add(filePathReason);
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and the adapters must
     * exist before loadSubscribeData's callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_coach);
        Intent mIntent = getIntent();
        // Missing the extra gives null, which the isEmpty check below treats the same as an empty
        // id.
        teacherId = mIntent.getStringExtra("teacher_id");
        initViews();
        // Without a teacher id nothing is loaded, and the screen stays empty after showing the
        // message.
        if (!TextUtils.isEmpty(teacherId)) {
            loadSubscribeData();
        } else {
            ToastHelper.showToastText("当前教师无法预约辅导。");
        }
    }
}
