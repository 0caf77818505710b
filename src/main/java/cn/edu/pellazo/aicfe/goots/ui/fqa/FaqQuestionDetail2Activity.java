/*
 * Shows one FAQ question with its images and answers, and lets the asker manage it and other users
 * answer it. onCreate reads the question id and recommend flag from the intent and binds views.
 * loadQuestionDetail then fetches the question, stores a successful body in answerModel, and
 * drives refreshQuestion, refreshImages, refreshAnswers and recordView in that order. The answer
 * and image lists are fields held by reference in their adapters, so each refresh clears and
 * refills them before notifying. Accepting, editing and deleting go through dialogs and network
 * calls; a successful answer delete or a matching activity result reloads the whole question.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.body.log.FaqQuestionRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentModel;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.listener.SnapPageScrollListener;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.LogReporter;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.ImageGridAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AnswerAcceptBean;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.BitmapSpan;

import com.netease.yunxin.kit.alog.ALog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on BaseActivity for context2, activity2, titleBar, titleRightText, the loading indicator
 * and the title-right helpers used throughout.
 */
public class FaqQuestionDetail2Activity extends BaseActivity {

    /**
     * Read from the "question_id" extra and used for every fetch, delete and navigation to the
     * answer editor.
     */
    private String questionId;
    /**
     * Holds "1" or "0" when launched through start. It is sent as ignore_permission when
     * non-empty, and "1" marks the view record as a smart-recommend entry.
     */
    private String fromRecommend;

    private TextView usernameView;
    private TextView userInfoView;
    private TextView dateView;
    private TextView titleView;
    private TextView contentView;
    private TextView permissionView;

    private RecyclerView imageRecyclerView;
    private ImageGridAdapter imageAdapter;
    /**
     * The image adapter holds this same list instance, so refreshImages refills it in place
     * instead of replacing it.
     */
    private List<String> imageUrls = new ArrayList<>();

    private View spaceView;

    private RecyclerView answerTitleRecyclerView;
    private AnswerTitleAdapter answerTitleAdapter;

    private NestedScrollView scrollView;

    private RecyclerView answerRecyclerView;
    private AnswerAdapter answerAdapter;

    private Button answerButton;

    /**
     * Latest question detail from the server, null until the first successful load; canAnswer
     * returns false while it is null.
     */
    private AnswerItemModel answerModel;
    /**
     * Answers on screen, with the accepted answer first. Both answer adapters hold this list, and
     * its size gates new answers, question edit and delete, and which accept dialog opens.
     */
    private List<AcceptedAnswer> acceptedAnswers = new ArrayList<>();
    /**
     * Question deletion and answer deletion both assign this field, and each path rebuilds it.
     */
    private Dialog deleteDialog;
    private PopupWindow popupWindow;
    private TextView deleteReasonView;
    private ImageView deleteIconView;
    private View deleteLayerView;
    private Dialog evaluateDialog;
    /**
     * The rating dialog's confirm listener is created only once and reads this field, so it must
     * be set before each show.
     */
    private AcceptedAnswer evaluateAnswer;
    private Dialog adoptDialog;
    /**
     * Keeps recordView to at most one report per activity instance, even when the question is
     * reloaded after an answer is deleted.
     */
    private boolean isRecord = false;


    /**
     * Deletion is allowed only while there are no answers; with one or more, a toast explains and
     * nothing is sent. On confirm, the question is deleted on the server.
     */
    private void showDeleteQuestionDialog() {
        if (acceptedAnswers != null && acceptedAnswers.size() != 0) {
            Toast.makeText(context2, R.string.slp_faq_question_list_mine_cannot_delete, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is built on each call, because answer deletion uses the same field.
        deleteDialog = null;
        if (null == deleteDialog) {
            deleteDialog = DialogUtils.showTwoButtonDialog(context2, "是否删除该问题？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the confirm button sends the request; clicks on other buttons send
                    // nothing.
                    if(v.getId() == R.id.confirm){
                        ApiClient.create(FaqApi.class).deleteQuestion(questionId)
                                .enqueue(new Callback<ResponseBody>() {

                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        // A non-2xx response counts as a failure and leaves the
                                        // screen open.
                                        if (!response.isSuccessful()) {
                                            ToastHelper.showToastText("问题删除失败");
                                            return;
                                        }
                                        ToastHelper.showToastText("问题删除成功");
                                        // On a successful delete response the screen closes, since the
                                        // question no longer exists to display.
                                        activity2.finish();
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                                        ToastHelper.showToastText("问题删除失败");
                                    }
                                });
                    }
                }
            });
        } else {
            deleteDialog.show();
        }

    }

    /**
     * Decodes a drawable resource and scales it to exactly newWidth by newHeight pixels, each axis
     * on its own. For example, a 62x40 source scaled to 93x60 gets factors 1.5 and 1.5, and a
     * 40x40 source scaled to 80x20 gets 2.0 and 0.5.
     */
    private Bitmap loadScaledBitmap(int resourceId, int newWidth, int newHeight) {
        Bitmap bitmap = BitmapFactory.decodeResource(context2.getResources(), resourceId);
        float density = DensityUtils.getDensity(context2);
        bitmap.setDensity((int) (density * DisplayMetrics.DENSITY_DEFAULT));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Casting to float before dividing keeps a shrinking factor such as 20/40 at 0.5; integer
        // division would give 0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }


    /**
     * Always sends ignore_delete=1, and sends ignore_permission with the fromRecommend value when
     * that value is non-empty. The loading indicator shown here is dismissed in both callbacks.
     */
    private void loadQuestionDetail() {
        Map<String, Object> body = new HashMap<>();
        if (!TextUtils.isEmpty(fromRecommend)) {
            body.put("ignore_permission", fromRecommend);
        }
        body.put("ignore_delete", 1);
        showLoading();
        ApiClient.create(FaqApi.class).getQuestionDetail(questionId, body)
                .enqueue(new Callback<AnswerItemModel>() {
                    @Override
                    public void onResponse(Call<AnswerItemModel> call, Response<AnswerItemModel> response) {
                        dismissLoading();
                        // An unsuccessful response or an empty body only hides the loading
                        // indicator and leaves the views as they were.
                        if (response.isSuccessful()) {
                            answerModel = response.body();
                            if (answerModel != null) {
                                refreshQuestion();
                                refreshImages();
                                refreshAnswers();
                                // recordView runs after answerModel is set because it reads the
                                // course from it.
                                recordView();
                            }
                        }
                    }


                    @Override
                    public void onFailure(Call<AnswerItemModel> call, Throwable throwable) {
                        // A network failure closes the screen after the toast, and this also
                        // happens on reloads triggered after a delete or a returned result.
                        dismissLoading();
                        ToastHelper.showToastText("获取问题详情失败，请退出界面重试。");
                        finish();
                    }
                });
    }

    /**
     * Must run before loadQuestionDetail, which needs questionId for the request.
     */
    private void readIntentExtras() {
        questionId = getIntent().getStringExtra("question_id");
        fromRecommend = getIntent().getStringExtra("from_recommend");
    }

    /**
     * Only looks up views and wires the answer button. Adapters and layout managers are attached
     * later in refreshImages and refreshAnswers, once data arrives.
     */
    private void initViews() {
        setTitleText("问题详情");

        RelativeLayout infoLayout = findViewById(R.id.rl_question_info);

        ImageView avatarView = findViewById(R.id.iv_avatar);
        usernameView = findViewById(R.id.tv_username);
        userInfoView = findViewById(R.id.tv_user_info);
        dateView = findViewById(R.id.tv_date);
        titleView = findViewById(R.id.tv_question_title);
        contentView = findViewById(R.id.tv_question_content);
        permissionView = findViewById(R.id.tv_question_permission);

        // image
        imageRecyclerView = findViewById(R.id.rv_question_image);

        //space
        spaceView = findViewById(R.id.space);

        // answer title
        answerTitleRecyclerView = findViewById(R.id.rv_answer_title);

        // answer
        scrollView = findViewById(R.id.scroll_view);
        answerRecyclerView = findViewById(R.id.rv_answer);

        answerButton = findViewById(R.id.btn_answer);
        answerButton.setOnClickListener((v) -> {
            goToAnswer(v);
        });

        deleteReasonView = findViewById(R.id.tv_delete_reason);
        deleteIconView = findViewById(R.id.iv_delete);
        deleteLayerView = findViewById(R.id.view_delete_layer);
    }

    /**
     * The cap counts every entry in acceptedAnswers, including the accepted one. With 5 entries
     * the answer screen opens; with 6 or more, the limit toast shows instead.
     */
    private void goToAnswer(View v) {
        if (acceptedAnswers != null && acceptedAnswers.size() < 6) {
            AnswerQuestionActivity.startForQuestion(activity2, questionId);
        } else {
            Toast.makeText(context2, "当前问题答案已超出数量限制，您可以看看其他问题", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when a title tab is tapped. It highlights that tab and jumps the paged answer list to
     * the same index, the reverse of the onPageSelected sync.
     */
    private void scrollAnswerTo(int index) {
        answerTitleAdapter.setSelectedIndex(index);
        answerRecyclerView.scrollToPosition(index);
    }

    private void onMoreClick(View v) {
        showPopupMenu();
    }

    /**
     * Reports the entry as "smart_recommend" when fromRecommend is "1" and as "question_list"
     * otherwise. For example, start(..., 0) stores "0" and reports question_list.
     */
    private void recordView() {
        if (!isRecord) {
            String fromEntry = "question_list";
            if (!TextUtils.isEmpty(fromRecommend) && TextUtils.equals(fromRecommend, "1")) {
                fromEntry = "smart_recommend";
            }
            FaqQuestionRecordBody body = new FaqQuestionRecordBody(fromEntry, questionId, answerModel.getCourse());
            LogReporter.reportFaqQuestion(body);
            isRecord = true;
        }
    }

    /**
     * Built on first use and reused afterwards, so the rating bar keeps whatever value it had the
     * last time the dialog closed.
     */
    private void showEvaluateDialog(AcceptedAnswer acceptedAnswer) {
        evaluateAnswer = acceptedAnswer;
        if (evaluateDialog == null) {

            View evaluateView = LayoutInflater.from(activity2).inflate(R.layout.dialog_accept_xing, null);
            evaluateDialog = new Dialog(activity2, R.style.dialog);
            evaluateDialog.setContentView(evaluateView);
            evaluateDialog.setCanceledOnTouchOutside(true);
            evaluateDialog.show();
            TextView confirm = evaluateView.findViewById(R.id.confirm);
            TextView cancel = evaluateView.findViewById(R.id.cancel);
            RatingBar ratingBar = evaluateView.findViewById(R.id.rb_normal);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rating is truncated to an int, so 2.5 stars becomes 2. Anything under 1
                    // star is rejected with a toast and the dialog stays open.
                    int rating = (int) ratingBar.getRating();
                    ALog.i("TAGrating", "Dialogevaluate: " + rating);
                    if (rating < 1) {
                        Toast.makeText(activity2, R.string.slp_faq_answer_accept_dialog_stars_toast, Toast.LENGTH_LONG).show();
                        return;
                    }
                    evaluateDialog.dismiss();

                    // Uses the evaluateAnswer field rather than the method parameter, because this
                    // listener is attached only the first time.
                    acceptAnswer(evaluateAnswer, rating);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evaluateDialog.dismiss();
                }
            });
        } else {
            evaluateDialog.show();
        }
    }

    /**
     * Builds the manage popup once, with delete at position 0 and edit at position 1, and shows it
     * against the title bar at fixed pixel offsets. Later calls only show it again.
     */
    private void showPopupMenu() {
        //显示
        if (popupWindow == null) {
            View contentView = View.inflate(FaqQuestionDetail2Activity.this, R.layout.popup_item, null);
            // Fixed width of 250 pixels; the height wraps the list.
            popupWindow = new PopupWindow(contentView, 250, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            RecyclerView recyclerView = contentView.findViewById(R.id.recy_subject);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ArrayList<String> items = new ArrayList<>();
            items.add("删除");
            items.add("修改");

            TextItemAdapter myAdapter = new TextItemAdapter(this,items,"quiz");
            recyclerView.setAdapter(myAdapter);
            //显示位置
            popupWindow.showAtLocation(titleBar, Gravity.TOP, 400, 200);

            myAdapter.setOnItemClickListener(new TextItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    popupWindow.dismiss();
                    switch (position){
                        case 0:
                        showDeleteQuestionDialog();
                        break;
                        case 1:
                            // Editing follows the same rule as deleting: it is blocked once any
                            // answer exists, and otherwise the edit dialog opens with the current
                            // model.
                            if (acceptedAnswers != null && acceptedAnswers.size() != 0) {
                                Toast.makeText(context2, R.string.slp_faq_question_list_mine_cannot_edit, Toast.LENGTH_SHORT).show();
                            } else {
                                AskDialogHelper.showEditDialog(activity2,answerModel);
                            }
                            break;
                    }
                    popupWindow.dismiss();

                }
            });
        }else {
            popupWindow.showAtLocation(titleBar, Gravity.TOP, 400, 200);
        }

    }

    /**
     * Used for accepting when only one answer is listed. Confirming opens the star rating dialog,
     * which sends the actual accept request.
     */
    private void showAdoptDialog(AcceptedAnswer acceptedAnswer) {
        if (adoptDialog == null) {
            adoptDialog = DialogUtils.showTwoButtonDialogWithLabels(context2, context2.getString(R.string.slp_faq_isadopt_dialog_content),
                    context2.getString(R.string.slp_faq_isadopt_dialog_wait),
                    context2.getString(R.string.slp_faq_isadopt_dialog_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.confirm) {
                                showEvaluateDialog(acceptedAnswer);
                            }
                        }
                    });
        } else {
            adoptDialog.show();
        }
    }


    /**
     * Turns the int flag into "1" when it is positive and "0" otherwise, so 2 becomes "1" and -1
     * becomes "0".
     */
    public static void start(Activity activity, String questionId, int fromRecommend) {
        Intent intent = new Intent(activity, FaqQuestionDetail2Activity.class);
        intent.putExtra("question_id", questionId);
        intent.putExtra("from_recommend", fromRecommend > 0 ? "1" : "0");
        activity.startActivity(intent);
    }

    /**
     * Posts the rating as the string field "evaluate" for the answer's id. On success, the local
     * answer is marked accepted and redrawn without refetching the question.
     */
    private void acceptAnswer(AcceptedAnswer acceptedAnswer, int rating) {
        AnswerAcceptBean answerAcceptBean = new AnswerAcceptBean();
        answerAcceptBean.setEvaluate(rating);
        Map<String, String> body = new HashMap<>();
        body.put("evaluate", String.valueOf(rating));
        ApiClient.create(FaqApi.class).acceptAnswer(acceptedAnswer.getAnswer_id(), body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            ToastHelper.showToastText("答案采纳失败，请重试。");
                            return;
                        }
                        ToastHelper.showToastText("答案已采纳");
                        // Only this answer object changes; acceptedAnswers keeps its order and the
                        // title tabs are not rebuilt.
                        acceptedAnswer.setIs_accepted(1);
                        answerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        ToastHelper.showToastText("答案采纳失败，请重试。");
                    }
                });
    }

    /**
     * Rebuilds acceptedAnswers from the model, with the accepted answer first and the remaining
     * answers after it, so index 0 is the accepted answer whenever one exists.
     */
    private void refreshAnswers() {
        boolean isFirst = false;
        // The list is initialized at declaration, so isFirst is normally false. On the first pass,
        // adapters are still created because they are null.
        if (acceptedAnswers == null) {
            acceptedAnswers = new ArrayList<>();
            isFirst = true;
        }
        // Cleared in place because both adapters keep a reference to this list.
        acceptedAnswers.clear();
        if (answerModel != null) {
            // Copies the model's status into its question-status property.
            answerModel.setQuestionStatus(answerModel.getStatus());
            if (answerModel.getAccepted_answer() != null) {
                acceptedAnswers.add(answerModel.getAccepted_answer());
            }
            if (answerModel.getAnswers() != null) {
                acceptedAnswers.addAll(answerModel.getAnswers());
            }
        }

        // With no answers, the spacer, title tabs and answer scroll area are all hidden, and
        // neither adapter is created or notified.
        spaceView.setVisibility(acceptedAnswers == null || acceptedAnswers.size() == 0 ? View.GONE : View.VISIBLE);
        answerTitleRecyclerView.setVisibility(acceptedAnswers == null || acceptedAnswers.size() == 0 ? View.GONE : View.VISIBLE);
        scrollView.setVisibility(acceptedAnswers == null || acceptedAnswers.size() == 0 ? View.GONE : View.VISIBLE);

        if (acceptedAnswers != null && acceptedAnswers.size() != 0) {
            if (answerTitleAdapter != null) {
                // The selection resets to the first tab on every refresh that has answers.
                answerTitleAdapter.setSelectedIndex(0);
            }
            // Adapters are created once and only notified afterwards. The creating branch also
            // installs the horizontal layout and the tab click handler.
            if (answerTitleAdapter != null && !isFirst) {
                answerTitleAdapter.notifyDataSetChanged();
            } else {
                answerTitleAdapter = new AnswerTitleAdapter(context2, acceptedAnswers);
                answerTitleAdapter.setOnItemClickListener((index) -> {
                    scrollAnswerTo(index);
                });
                answerTitleRecyclerView.setLayoutManager(new LinearLayoutManager(context2, RecyclerView.HORIZONTAL, false));
                answerTitleRecyclerView.setAdapter(answerTitleAdapter);
            }
            if (answerAdapter != null && !isFirst) {
                answerAdapter.notifyDataSetChanged();
            } else {
                answerAdapter = new AnswerAdapter(context2, answerModel, acceptedAnswers);
                answerRecyclerView.setAdapter(answerAdapter);
                answerAdapter.setListener(new AnswerAdapter.OnAnswerActionListener() {
                    @Override
                    public void onAccept(AcceptedAnswer acceptedAnswer) {
                        // With fewer than 2 entries, that is a single answer, a confirmation
                        // dialog comes before the rating. With 2 or more, the rating dialog opens
                        // directly.
                        if (acceptedAnswers.size() < 2) {
                            showAdoptDialog(acceptedAnswer);
                        } else {
                            showEvaluateDialog(acceptedAnswer);
                        }
                    }

                    @Override
                    public void onEdit(AcceptedAnswer acceptedAnswer) {
                        // Accepted answers (is_accepted == 1) cannot be edited; any other answer
                        // opens the editor for its answer id.
                        if (acceptedAnswer.getIs_accepted() == 1) {
                            Toast.makeText(context2, "已采纳的答案不允许修改",Toast.LENGTH_SHORT).show();
                            return ;
                        }
                        AnswerQuestionActivity.startForAnswer(activity2, questionId, acceptedAnswer.getAnswer_id());
                    }

                    @Override
                    public void onDelete(AcceptedAnswer acceptedAnswer) {
                        // Uses the same accepted check as editing. A successful delete reloads the
                        // whole question, so lists, counts and buttons reflect the server.
                        if (acceptedAnswer.getIs_accepted() == 1) {
                            Toast.makeText(context2, "已采纳的答案不允许删除",Toast.LENGTH_SHORT).show();
                            return ;
                        }
                        deleteDialog = null;
                        if (null == deleteDialog) {
                            deleteDialog = DialogUtils.showTwoButtonDialog(context2,
                                    "是否要删除本条回答？",new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(v.getId() == R.id.confirm){
                                                ApiClient.create(FaqApi.class).deleteAnswer(acceptedAnswer.getAnswer_id())
                                                        .enqueue(new Callback<ResponseBody>() {

                                                            @Override
                                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                                if (!response.isSuccessful()) {
                                                                    ToastHelper.showToastText("答案删除失败");
                                                                    return;
                                                                }
                                                                ToastHelper.showToastText("答案删除成功");
                                                                loadQuestionDetail();
                                                            }
                                                            @Override
                                                            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                                                                ToastHelper.showToastText("答案删除失败");
                                                            }
                                                        });
                                            }
                                        }
                                    });
                        } else {
                            deleteDialog.show();
                        }

                    }
                });
                // A horizontal list with a PagerSnapHelper, so each swipe settles on exactly one
                // answer; the scroll listener reports the page it snapped to.
                answerRecyclerView.setLayoutManager(new LinearLayoutManager(context2, RecyclerView.HORIZONTAL, false));
                SnapHelper snapHelper = new PagerSnapHelper();
                snapHelper.attachToRecyclerView(answerRecyclerView);
                answerRecyclerView.addOnScrollListener(new SnapPageScrollListener(snapHelper, new SnapPageScrollListener.PageChangeListener() {
                    @Override
                    public void onScrollStateChange(RecyclerView recyclerView, int state) {

                    }

                    @Override
                    public void onScrolling(RecyclerView recyclerView, int dx, int dy) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        answerTitleAdapter.setSelectedIndex(position);
                        answerTitleRecyclerView.scrollToPosition(position);
                    }
                }));
            }
        }

    }


    /**
     * Collects attachment URLs in order into the shared imageUrls list; with none, the grid is
     * hidden.
     */
    private void refreshImages() {
        boolean isFirst = false;
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
            isFirst = true;
        }
        imageUrls.clear();
        if (answerModel != null && answerModel.getAttachments() != null) {
            for (AttachmentModel attachment : answerModel.getAttachments()) {
                imageUrls.add(attachment.getUrl());
            }
        }

        if (imageUrls != null && imageUrls.size() > 0) {
            imageRecyclerView.setVisibility(View.VISIBLE);
            if (imageAdapter != null && !isFirst) {
                imageAdapter.notifyDataSetChanged();
            } else {
                imageAdapter = new ImageGridAdapter(context2, imageUrls);
                // The grid is read-only, so the delete and add callbacks below have nothing to do.
                imageAdapter.setEditable(false);
                imageAdapter.setOnImageClickListener(new ImageGridAdapter.ImageClickListener() {
                    @Override
                    public void onImageClick(int index) {
                        // The cast holds because imageUrls starts as an ArrayList and is only
                        // cleared and refilled afterwards.
                        ImageViewbigActivity.startWithDocuments(activity2, (ArrayList<String>) imageUrls, index);
                    }

                    @Override
                    public void onDeleteClick(int index) {

                    }

                    @Override
                    public void onAddClick(int index) {

                    }
                });
                imageRecyclerView.setAdapter(imageAdapter);
                // Lays out the images five to a row.
                imageRecyclerView.setLayoutManager(new GridLayoutManager(context2, 5));
            }
        } else {
            imageRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from answerModel and decides which actions show: the manage menu, the
     * answer button and the deleted-question overlay.
     */
    private void refreshQuestion() {
        if (answerModel != null) {
            usernameView.setText(TextUtils.isEmpty(answerModel.getAskUserName()) ? "" : answerModel.getAskUserName());

            // Joins the non-empty parts with "-" and drops the trailing separator. A school S and
            // a grade whose code maps to N build "S-N-", which becomes "S-N"; if all parts are
            // empty the text is "".
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(answerModel.getSchool_name())) {
                sb.append(answerModel.getSchool_name());
                sb.append("-");
            }
            if (!TextUtils.isEmpty(answerModel.getGrade())) {
                sb.append(CodeDBManager.getManager().getNameByCode(answerModel.getGrade()));
                sb.append("-");
            }
            if (!TextUtils.isEmpty(answerModel.getTeacherTitle())) {
                sb.append(answerModel.getTeacherTitle());
                sb.append("-");
            }
            if (!TextUtils.isEmpty(answerModel.getTeacherYears())) {
                sb.append(answerModel.getTeacherYears());
                sb.append("-");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            userInfoView.setText(sb.toString());

            // Parses the server date with DateUtils and reformats it as yyyy-MM-dd HH:mm:ss in the
            // device locale. With no date, the view keeps its previous text.
            if (answerModel.getCreate_date() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String date = sdf.format(DateUtils.parse(answerModel.getCreate_date()));
                if (TextUtils.isEmpty(date)) {
                    date = "";
                }
                dateView.setText(date);
            }

            // An empty value or "all" in any case shows the all-range label, and student_visible
            // and teacher_visible get their own labels. Any other value leaves the label
            // unchanged.
            if (!TextUtils.isEmpty(answerModel.getTarget_range()) && !answerModel.getTarget_range().equalsIgnoreCase("all")) {
                if (answerModel.getTarget_range().equalsIgnoreCase("student_visible")) {
                    permissionView.setText(R.string.slp_faq_question_range_student);
                } else if (answerModel.getTarget_range().equalsIgnoreCase("teacher_visible")) {
                    permissionView.setText(R.string.slp_faq_question_range_teacher);
                }
            } else {
                permissionView.setText(R.string.slp_faq_question_range_all);
            }

            // Badge images replace the two-character labels in front of the title
            int spanStart = 0;
            // Each span covers the two label characters of its badge. With both badges the text is
            // "置顶 优质 title": top covers 0 to 2, and quality starts at 2+1=3 and ends at 5. With
            // only the quality badge, spanEnd is still 0, so quality covers 0 to 2.
            int spanEnd = 0;
            BitmapSpan topBadgeSpan = null;
            BitmapSpan qualityBadgeSpan = null;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (answerModel.getIs_top() == 1) {
                // Badge bitmaps are scaled to 31 by 20 dp, converted to pixels.
                topBadgeSpan = new BitmapSpan(context2,loadScaledBitmap(R.mipmap.slp_faq_ic_top, DensityUtils.dp2px(31), DensityUtils.dp2px(20)));
                spannableStringBuilder.append("置顶").append(" ");
                spanStart = 0;
                spanEnd = 2;
            }
            if (answerModel.getIs_high_quality() == 1) {
                qualityBadgeSpan = new BitmapSpan(context2,loadScaledBitmap(R.mipmap.slp_faq_ic_quality, DensityUtils.dp2px(31), DensityUtils.dp2px(20)));
                spannableStringBuilder.append("优质").append(" ");
                spanStart = spanEnd > 0 ? spanEnd + 1 : 0;
                spanEnd = spanStart + 2;
            }
            if (!TextUtils.isEmpty(answerModel.getTitle())) {
                spannableStringBuilder.append(answerModel.getTitle());
            }
            if (topBadgeSpan != null) {
                spannableStringBuilder.setSpan(topBadgeSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (qualityBadgeSpan != null) {
                spannableStringBuilder.setSpan(qualityBadgeSpan, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            titleView.setText(spannableStringBuilder);
            contentView.setText(TextUtils.isEmpty(answerModel.getContent()) ? "" : answerModel.getContent());
            // The manage action appears only for the asker of an unresolved, non-deleted question;
            // in every other case the title-right action is hidden.
            if (!TextUtils.isEmpty(answerModel.getAsk_user_id()) && TextUtils.equals(answerModel.getAsk_user_id(), AppPreferences.getInstance().getUserId())
                    && !TextUtils.equals(answerModel.getStatus(), "resolved") && !answerModel.isDel()) {
                showTitleRight();
                // Checking the current text avoids installing the label and click listener again
                // on each reload.
                if (!TextUtils.equals(titleRightText.getText().toString(), "管理")) {
                    setTitleRightText("管理");
                    setTitleRightClickListener((v) -> {
                        onMoreClick(v);
                    });
                } else {
                    showTitleRight();
                }
            } else {
                hideTitleRight();
            }

            // A deleted question never shows the answer button, even when canAnswer allows
            // answering.
            if (canAnswer() && !answerModel.isDel()) {
                answerButton.setVisibility(View.VISIBLE);
            } else {
                answerButton.setVisibility(View.GONE);
            }

            // The reason text, icon and covering layer appear together only for a deleted
            // question.
            deleteReasonView.setVisibility(answerModel.isDel() ? View.VISIBLE : View.GONE);
            deleteIconView.setVisibility(answerModel.isDel() ? View.VISIBLE : View.GONE);
            deleteLayerView.setVisibility(answerModel.isDel() ? View.VISIBLE : View.GONE);
            if (answerModel.isDel()) {
                deleteReasonView.setText("删除原因：" + (TextUtils.isEmpty(answerModel.getDeleteReason()) ? "" : answerModel.getDeleteReason()));
            }
        }
    }

    /**
     * Returns false when the model is missing, when the current user asked the question, or when
     * the status is "resolved". It also returns false when the status is "waiting" and a listed
     * answer was written by the current user; anything else returns true.
     */
    public boolean canAnswer() {
        if (answerModel == null) {
            return false;
        }

        if (TextUtils.equals(AppPreferences.getInstance().getUserId(), answerModel.getAsk_user_id())) {
            return false;
        }

        if (answerModel.getStatus() != null) {
            if (TextUtils.equals("resolved", answerModel.getStatus())) {
                return false;
            }
        }

        if (answerModel.getStatus() != null) {
            if (TextUtils.equals("waiting", answerModel.getStatus())) {
                if (answerModel.getAnswers() != null && answerModel.getAnswers().size() > 0) {
                    String answerUid = AppPreferences.getInstance().getUserId();
                    // Only the answers from getAnswers are checked; the separately returned
                    // accepted answer is not.
                    for (AcceptedAnswer answer : answerModel.getAnswers()) {
                        if (answer.getAnswer_user().equals(answerUid)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only a RESULT_OK with request code 2002 triggers a reload; every other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2002:
                    loadQuestionDetail();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and questionId must
     * be read before loadQuestionDetail uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_question_detail2);
        readIntentExtras();
        initViews();
        loadQuestionDetail();
    }

}
