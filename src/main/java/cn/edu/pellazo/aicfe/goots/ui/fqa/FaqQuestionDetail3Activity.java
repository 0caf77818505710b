/*
 * Shows one FAQ question with its attachments and answers, lets the asker manage it, and lets
 * other users answer it. onCreate reads the question id and recommend flag from the intent, binds
 * views, then loadQuestion fetches the detail. On success bindQuestion, bindAttachments and
 * bindAnswers fill the header, the image grid and one pager page per answer, and recordView
 * reports the visit. The answer tabs, the ViewPager and an optional floating menu of the current
 * answer's sections stay in step through currentFragment and the shared menuItems list. reload and
 * a 2002 result fetch the question again and rebind everything.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.body.log.FaqQuestionRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentModel;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.LogReporter;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.ImageGridAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqQuestionDetailAnswerFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.BitmapSpan;
import cn.edu.pellazo.aicfe.goots.view.BaseFragmentPagerAdapter;

import com.petterp.floatingx.FloatingX;
import com.petterp.floatingx.assist.FxDisplayMode;
import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.assist.helper.FxAppHelper;
import com.petterp.floatingx.listener.control.IFxAppControl;
import com.petterp.floatingx.listener.control.IFxControl;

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

public class FaqQuestionDetail3Activity extends BaseActivity {

    /**
     * Id sent to every detail and delete request; comes from the question_id extra set by start or
     * startFromRecommend.
     */
    private String questionId;
    /**
     * Holds "1", "0" or null (when opened through start). It drives both the ignore_permission
     * request parameter and the source reported by recordView.
     */
    private String fromRecommend;

    private TextView username;
    private TextView userInfo;
    private TextView date;
    private TextView title;
    private TextView content;
    private TextView protectView;
    private RecyclerView imageRecycler;
    private ImageGridAdapter imageAdapter;
    private View space;
    private RecyclerView answerTitleRecycler;
    private AnswerTitleAdapter answerTabAdapter;
    private NestedScrollView scrollView;
    private ViewPager viewPager;
    private List<FaqQuestionDetailAnswerFragment> fragments = new ArrayList<>();
    private Button answerButton;
    private TextView deleteReasonView;
    private ImageView deleteIconView;
    private View deleteLayerView;

    /**
     * Filled by bindAttachments from the attachment URLs. It is always an ArrayList here, so the
     * cast in the image click handler holds.
     */
    private List<String> imageUrls = new ArrayList();
    /**
     * The accepted answer, if any, followed by the other answers. Position N in this list matches
     * tab N and pager page N, and its size gates answering, editing and deleting.
     */
    private List<AcceptedAnswer> acceptedAnswers = new ArrayList();
    private AnswerItemModel question;

    /**
     * Set after the first report so that later reloads, which reach recordView again, do not
     * report twice.
     */
    private boolean viewRecorded = false;

    private Dialog deleteDialog;

    // menu
    private List<String> menuItems = new ArrayList<>();
    private RecyclerView menuRecycler;
    private FloatingMenuAdapter floatingMenuAdapter;
    private PopupWindow popupWindow;

    /**
     * Fragment of the page now shown. It starts at page 0 after each bind and is updated in
     * onPageSelected; menu scrolling and forwarded activity results go to it.
     */
    private FaqQuestionDetailAnswerFragment currentFragment;
    /**
     * Non-null once showFloatingMenu has installed the floating window. Used both to skip a second
     * install and to clean up in onDestroy.
     */
    private IFxAppControl floatingHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before loadQuestion, because its callback writes into them.
        setContentView(R.layout.activity_faq_question_detail3);
        ActivityHelper.configure(this);
        readIntentExtras();
        initViews();
        loadQuestion();
    }

    private void readIntentExtras() {
        questionId = getIntent().getStringExtra("question_id");
        fromRecommend = getIntent().getStringExtra("from_recommend");
    }

    private void initViews() {
        setTitleText("问题详情");
        RelativeLayout questionInfoRelative = findViewById(R.id.rl_question_info);
        ImageView userLogo = findViewById(R.id.iv_avatar);
        username = findViewById(R.id.tv_username);
        userInfo = findViewById(R.id.tv_user_info);
        date = findViewById(R.id.tv_date);
        title = findViewById(R.id.tv_question_title);
        content = findViewById(R.id.tv_question_content);
        protectView = findViewById(R.id.tv_question_permission);
        imageRecycler = findViewById(R.id.rv_question_image);
        space = findViewById(R.id.space);
        answerTitleRecycler = findViewById(R.id.rv_answer_title);
        scrollView = findViewById(R.id.scroll_view);
        viewPager = findViewById(R.id.vp_answer);
        answerButton = findViewById(R.id.btn_answer);
        deleteReasonView = findViewById(R.id.tv_delete_reason);
        deleteIconView = findViewById(R.id.iv_delete);
        deleteLayerView = findViewById(R.id.view_delete_layer);

        answerButton.setOnClickListener(v -> onAnswerButtonClick(v));
    }

    /**
     * 滚动到当前回答的相应详情元素位置
     */
    private void scrollToAnswer(int position) {
        // Positions past the visible detail items still move the menu highlight but do not scroll
        // the fragment.
        if (position < currentFragment.getVisibleDetailItems().size()) {
            // 加上header
            currentFragment.scrollToPosition(position + 1);
        }
        floatingMenuAdapter.setSelectedPosition(position);
    }

    private void onAnswerButtonClick(View v) {
        // The count includes the accepted answer, so up to five answers in total still allow
        // another; with six the toast is shown instead.
        if (acceptedAnswers != null && acceptedAnswers.size() < 6) {
            AnswerQuestionActivity.startForQuestion(activity2, questionId);
        } else {
            Toast.makeText(context2, "当前问题答案已超出数量限制，您可以看看其他问题", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from a tab click. The ViewPager change then fires onPageSelected, which updates
     * currentFragment and the menu.
     */
    private void selectAnswer(int index) {
        answerTabAdapter.setSelectedIndex(index);
        viewPager.setCurrentItem(index);
    }

    private void onManageClick(View view) {
        showMoreMenu();
    }

    /**
     * 浏览记录埋点上传，只上传一次
     */
    private void recordView() {
        if (viewRecorded)
            return;
        // Default source; it becomes smart_recommend only when the flag is exactly "1", so "0" or
        // null both report question_list.
        String fromType = "question_list";
        if (!TextUtils.isEmpty(fromRecommend)
                && TextUtils.equals(fromRecommend, "1")) {
            fromType = "smart_recommend";
        }
        // Needs question to be loaded, which is why loadQuestion calls this only after a non-null
        // body has been bound.
        FaqQuestionRecordBody body = new FaqQuestionRecordBody(fromType,
                questionId, question.getCourse());
        LogReporter.reportFaqQuestion(body);
        viewRecorded = true;
    }

    private void showMoreMenu() {
        // The popup and its two-entry list are built on the first click and reused on later
        // clicks.
        if (popupWindow == null) {
            // 加载布局文件
            View popupView = View.inflate(this, R.layout.popup_item, null);
            // 设置宽、高
            popupWindow = new PopupWindow(popupView, 250,
                    ActionBar.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            RecyclerView recyclerView = popupView
                    .findViewById(R.id.recy_subject);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ArrayList<String> strings = new ArrayList<>();
            strings.add("删除");
            strings.add("修改");
            TextItemAdapter textItemAdapter = new TextItemAdapter(this, strings, "quiz");
            recyclerView.setAdapter(textItemAdapter);
            // 显示位置
            popupWindow.showAtLocation(titleBar, Gravity.TOP, 400, 200);
            textItemAdapter.setOnItemClickListener(new TextItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    popupWindow.dismiss();
                    // Position 0 is the delete entry and position 1 the edit entry, matching the
                    // order the strings were added.
                    switch (position) {
                        case 0:
                            confirmDelete();
                            break;
                        case 1:
                            // Editing is refused once any answer exists, including an accepted
                            // one.
                            if (acceptedAnswers != null && acceptedAnswers.size() != 0) {
                                Toast.makeText(context2, R.string.slp_faq_question_list_mine_cannot_edit, Toast.LENGTH_SHORT).show();
                            } else {
                                AskDialogHelper.showEditDialog(activity2, question);
                            }
                            break;
                    }
                    popupWindow.dismiss();
                }
            });
        } else {
            popupWindow.showAtLocation(titleBar, Gravity.TOP, 400, 200);
        }
    }

    public static void start(Activity activity, String questionId) {
        Intent intent = new Intent(activity, FaqQuestionDetail3Activity.class);
        intent.putExtra("question_id", questionId);
        activity.startActivity(intent);
    }

    /**
     * Any positive value becomes "1" and zero or negative becomes "0"; for example 3 gives "1".
     * Either value is non-empty, so loadQuestion always sends ignore_permission for this entry
     * point.
     */
    public static void startFromRecommend(Activity activity, String questionId, int fromRecommend) {
        Intent intent = new Intent(activity, FaqQuestionDetail3Activity.class);
        intent.putExtra("question_id", questionId);
        intent.putExtra("from_recommend", fromRecommend > 0 ? "1" : "0");
        activity.startActivity(intent);
    }

    /**
     * Sends the detail request. On failure it closes the screen; on success it binds in the order
     * question, attachments, answers, then records the view. A non-success response or a null body
     * only hides the loading indicator and leaves the views as they were.
     */
    private void loadQuestion() {
        Map<String, Object> params = new HashMap<>();
        // Only present when opened through startFromRecommend; plain start sends no
        // ignore_permission key.
        if (!TextUtils.isEmpty(fromRecommend)) {
            params.put("ignore_permission", fromRecommend);
        }
        showLoading();
        Call<AnswerItemModel> result = ApiClient.create(FaqApi.class)
                .getQuestionDetail(questionId, params);
        result.enqueue(new Callback<AnswerItemModel>() {
            @Override
            public void onFailure(Call<AnswerItemModel> call, Throwable t) {
                dismissLoading();
                String errorMessage = "获取问题详情失败，请退出界面重试。";
                ToastHelper.showToastText(errorMessage);
                // The screen cannot work without the question, so a network failure closes it
                // after the toast.
                finish();
            }

            @Override
            public void onResponse(Call<AnswerItemModel> call,
                                   Response<AnswerItemModel> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    question = response.body();
                    if (question != null) {
                        bindQuestion();
                        bindAttachments();
                        bindAnswers();
                        recordView();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the answer tabs and pages from question. The accepted answer goes first, so page 0
     * and tab 0 show it. The answer area is hidden when there are no answers. Otherwise a fresh
     * fragment is created per answer and a new pager adapter is set each time.
     */
    private void bindAnswers() {
        boolean refresh = false;
        // refresh forces a new tab adapter when the list had to be recreated; otherwise the same
        // list is cleared and refilled and the existing adapter is only notified.
        if (acceptedAnswers == null) {
            acceptedAnswers = new ArrayList<AcceptedAnswer>();
            refresh = true;
        }
        acceptedAnswers.clear();
        if (question != null) {
            // Copies status into the separate question-status field before the model is handed to
            // each answer fragment.
            question.setQuestionStatus(question.getStatus());
            if (question.getAccepted_answer() != null) {
                acceptedAnswers.add(question.getAccepted_answer());
            }
            if (question.getAnswers() != null) {
                acceptedAnswers.addAll(question.getAnswers());
            }
        }
        // The spacer, tab strip and scroll area share one rule: all are gone when there are no
        // answers and all are visible when there is at least one.
        space.setVisibility(
                acceptedAnswers == null || acceptedAnswers.size() == 0 ? View.GONE
                        : View.VISIBLE);
        answerTitleRecycler.setVisibility(
                acceptedAnswers == null || acceptedAnswers.size() == 0 ? View.GONE
                        : View.VISIBLE);
        scrollView.setVisibility(
                acceptedAnswers == null || acceptedAnswers.size() == 0 ? View.GONE
                        : View.VISIBLE);
        if (acceptedAnswers != null && acceptedAnswers.size() != 0) {
            if (answerTabAdapter == null || refresh) {
                answerTabAdapter = new AnswerTitleAdapter(context2, acceptedAnswers);
                answerTabAdapter.setOnItemClickListener(position -> selectAnswer(position));
                answerTitleRecycler
                        .setLayoutManager(new LinearLayoutManager(context2, LinearLayoutManager.HORIZONTAL, false));
                answerTitleRecycler.setAdapter(answerTabAdapter);
            } else {
                answerTabAdapter.notifyDataSetChanged();
            }

            if (fragments == null) {
                fragments = new ArrayList<FaqQuestionDetailAnswerFragment>();
            }
            // Old fragments are dropped so a reload does not keep pages for answers that were
            // already bound.
            if (fragments.size() > 0) {
                fragments.clear();
                viewPager.removeAllViews();
            }
            for (AcceptedAnswer answer : acceptedAnswers) {
                FaqQuestionDetailAnswerFragment fragment = FaqQuestionDetailAnswerFragment
                        .newInstance(question, answer);
                fragments.add(fragment);
            }
            // Resets the current page to the first answer after each rebuild, matching the pager's
            // initial item.
            if (fragments.size() > 0) {
                currentFragment = fragments.get(0);
            }
            viewPager.setAdapter(new BaseFragmentPagerAdapter<FaqQuestionDetailAnswerFragment>(getSupportFragmentManager(), fragments));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    answerTabAdapter.setSelectedIndex(position);
                    answerTitleRecycler.scrollToPosition(position);

                    // Reads from the fragments list in use when the page is selected, so the index
                    // lines up with acceptedAnswers.
                    currentFragment = fragments.get(position);
                    // Update menu submenu items
                    if (currentFragment != null) {
                        // The menu is emptied and notified before the new section names are added,
                        // then the highlight is reset to the first entry.
                        menuItems.clear();
                        floatingMenuAdapter.notifyDataSetChanged();
                        menuItems.addAll(currentFragment.getDetailShortNames());
                        floatingMenuAdapter.setSelectedPosition(0);
                        // Limit is two less than the fragment's visible detail count; for example
                        // 7 visible items give a limit of 5.
                        floatingMenuAdapter.setEnabledLimit(currentFragment.getVisibleDetailItems().size() - 2);
                        floatingMenuAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Collects every attachment URL and shows them in a five-column read-only grid. The grid is
     * hidden when there are none, and tapping an image opens the viewer at that index.
     */
    private void bindAttachments() {
        boolean refresh = false;
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
            refresh = true;
        }
        imageUrls.clear();
        if (question != null && question.getAttachments() != null) {
            for (AttachmentModel model : question.getAttachments()) {
                imageUrls.add(model.getUrl());
            }
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            imageRecycler.setVisibility(View.VISIBLE);
            // The adapter and layout manager are created once; later binds only notify because the
            // same imageUrls list was refilled.
            if (imageAdapter == null || refresh) {
                imageAdapter = new ImageGridAdapter(context2, imageUrls);
                imageAdapter.setEditable(false);
                imageAdapter.setOnImageClickListener(new ImageGridAdapter.ImageClickListener() {
                    @Override
                    public void onDeleteClick(int position) {
                    }

                    @Override
                    public void onImageClick(int position) {
                        ImageViewbigActivity.startWithDocuments(
                                activity2,
                                (ArrayList<String>) imageUrls,
                                position);
                    }

                    @Override
                    public void onAddClick(int position) {
                    }
                });
                imageRecycler.setAdapter(imageAdapter);
                imageRecycler.setLayoutManager(new GridLayoutManager(context2, 5));
            } else {
                imageAdapter.notifyDataSetChanged();
            }
        } else {
            imageRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from question: name, a dash-joined profile line, formatted date, visibility
     * text, title with badges, and content. It also decides whether the manage menu, the answer
     * button and the deleted-state overlay are shown.
     */
    private void bindQuestion() {
        if (question != null) {
            username.setText(TextUtils.isEmpty(question.getAskUserName()) ? "" : question.getAskUserName());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Each present part is appended with a trailing dash, then the last dash is removed.
            // For example school A, grade code resolved to G, no title and years 5 build "A-G-5-",
            // which becomes "A-G-5".
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(question.getSchool_name())) {
                stringBuilder.append(question.getSchool_name()).append("-");
            }
            if (!TextUtils.isEmpty(question.getGrade())) {
                // The grade arrives as a code and is shown by its name from the local code table.
                String grade = CodeDBManager.getManager().getNameByCode(
                        question.getGrade());
                stringBuilder.append(grade).append("-");
            }
            if (!TextUtils.isEmpty(question.getTeacherTitle())) {
                stringBuilder.append(question.getTeacherTitle()).append("-");
            }
            if (!TextUtils.isEmpty(question.getTeacherYears())) {
                stringBuilder.append(question.getTeacherYears()).append("-");
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            userInfo.setText(stringBuilder.toString());
            if (question.getCreate_date() != null) {
                String dateText = simpleDateFormat.format(DateUtils.parse(question
                        .getCreate_date()));
                date.setText(TextUtils.isEmpty(dateText) ? "" : dateText);
            }
            // Empty or "all" map to the all-users text; student_visible and teacher_visible get
            // their own texts. Any other value leaves the previous text unchanged.
            if (TextUtils.isEmpty(question.getTarget_range())
                    || question.getTarget_range().equalsIgnoreCase("all")) {
                protectView.setText(R.string.slp_faq_question_range_all);
            } else if (question.getTarget_range().equalsIgnoreCase(
                    "student_visible")) {
                protectView
                        .setText(R.string.slp_faq_question_range_student);
            } else if (question.getTarget_range().equalsIgnoreCase(
                    "teacher_visible")) {
                protectView
                        .setText(R.string.slp_faq_question_range_teacher);
            }
            // Badges are placed as two-character placeholders, each followed by a space, and each
            // placeholder is covered by an image span.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            int topEnd = 0;
            int start = 0;
            int end = 0;
            BitmapSpan topBadgeSpan = null;
            BitmapSpan qualityBadgeSpan = null;
            if (question.getIs_top() == 1) {
                topBadgeSpan = new BitmapSpan(context2, scaleBitmap(R.mipmap.slp_faq_ic_top,
                        DensityUtils.dp2px(31.0F), DensityUtils.dp2px(20.0F)));
                spannableStringBuilder.append("置顶").append(" ");
                // With a top badge the text starts with two placeholder characters at 0 and 1, a
                // space at 2, so its span runs from 0 to 2.
                topEnd = 2;
            }
            if (question.getIs_high_quality() == 1) {
                qualityBadgeSpan = new BitmapSpan(context2,
                        scaleBitmap(R.mipmap.slp_faq_ic_quality, DensityUtils.dp2px(31.0F), DensityUtils.dp2px(20.0F)));
                spannableStringBuilder.append("优质").append(" ");
                // With both badges the quality placeholder sits at 3 and 4 after the top badge and
                // its space, giving start 3 and end 5. Without the top badge the span runs from 0
                // to 3.
                start = topEnd > 0 ? topEnd + 1 : 0;
                end = topEnd + 3;
            }
            if (!TextUtils.isEmpty(question.getTitle())) {
                spannableStringBuilder.append(question.getTitle());
            }
            if (topBadgeSpan != null) {
                spannableStringBuilder.setSpan(topBadgeSpan, 0, topEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (qualityBadgeSpan != null) {
                spannableStringBuilder.setSpan(qualityBadgeSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            title.setText(spannableStringBuilder);
            content
                    .setText(TextUtils.isEmpty(question.getContent()) ? ""
                            : question.getContent());
            // The manage menu appears only for the asker, and only while the question is neither
            // resolved nor deleted.
            if (!TextUtils.isEmpty(question.getAsk_user_id())
                    && TextUtils.equals(question.getAsk_user_id(), AppPreferences.getInstance().getUserId())
                    && !TextUtils.equals(question.getStatus(), "resolved")
                    && !question.isDel()) {
                showTitleRight();
                // The text check makes the label and click listener get set only once, even when
                // bindQuestion runs again on reload.
                if (!TextUtils.equals(titleRightText.getText().toString(), "管理")) {
                    setTitleRightText("管理");
                    setTitleRightClickListener(v -> onManageClick(v));
                } else {
                    showTitleRight();
                }
            } else {
                hideTitleRight();
            }
            // canAnswer handles the asker, resolved and already-answered cases; deleted questions
            // are excluded here as well.
            if (canAnswer() && !question.isDel()) {
                answerButton.setVisibility(View.VISIBLE);
            } else {
                answerButton.setVisibility(View.GONE);
            }
            // The reason text, the icon and the covering layer all follow the deleted flag
            // together.
            deleteReasonView.setVisibility(question.isDel() ? View.VISIBLE : View.GONE);
            deleteIconView.setVisibility(question.isDel() ? View.VISIBLE : View.GONE);
            deleteLayerView.setVisibility(question.isDel() ? View.VISIBLE : View.GONE);
            if (question.isDel()) {
                deleteReasonView.setText("删除原因：" + (TextUtils.isEmpty(question.getDeleteReason()) ? "" : question.getDeleteReason()));
            }
        }
    }


    /**
     * Deleting is refused while any answer exists. Otherwise a confirm dialog is built on the
     * first call and reused on later calls. Confirming sends the delete request, and success
     * closes this screen.
     */
    private void confirmDelete() {
        if (acceptedAnswers != null && acceptedAnswers.size() != 0) {
            Toast.makeText(context2, R.string.slp_faq_question_list_mine_cannot_delete, Toast.LENGTH_SHORT).show();
        } else {
            if (deleteDialog == null) {
                deleteDialog = DialogUtils.showTwoButtonDialog(context2, "是否删除该问题？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // Only the confirm button triggers the request; other clicks on the
                            // dialog do nothing here.
                            case R.id.confirm:
                                ApiClient.create(FaqApi.class)
                                        .deleteQuestion(questionId)
                                        .enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                ToastHelper.showToastText("问题删除失败");
                                            }

                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                if (!response.isSuccessful()) {
                                                    ToastHelper.showToastText("问题删除失败");
                                                    return;
                                                }
                                                ToastHelper.showToastText("问题删除成功");
                                                activity2.finish();
                                            }
                                        });
                                break;
                        }
                    }
                });
            } else {
                deleteDialog.show();
            }
        }
    }

    /**
     * Decodes the resource, tags it with the screen density, and scales it to exactly newWidth by
     * newHeight pixels with filtering. For example, a 62 by 40 source scaled to 93 by 60 uses
     * factors 1.5 and 1.5.
     */
    private Bitmap scaleBitmap(int imgID, int newWidth, int newHeight) {
        Bitmap bm = BitmapFactory.decodeResource(context2.getResources(), imgID);
        // DENSITY_DEFAULT is 160 dpi, so a density factor of 3 gives a bitmap density of 480.
        float density = (DensityUtils.getDensity(context2) * DisplayMetrics.DENSITY_DEFAULT);
        bm.setDensity((int) density);
        int height = bm.getHeight();
        int width = bm.getWidth();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
    }

    /**
     * Returns the live list used by this screen, not a copy.
     */
    public List<AcceptedAnswer> getAcceptedAnswers() {
        return acceptedAnswers;
    }

    /**
     * Installs an app-level floating window listing the current answer's section names; tapping an
     * entry calls scrollToAnswer. It runs only once because floatingHandle is set on install. Page
     * changes then refresh menuItems in place.
     */
    public void showFloatingMenu() {
        if (floatingHandle != null) {
            return;
        }
        if (currentFragment != null) {
            menuItems.addAll(currentFragment.getDetailShortNames());
        }
        View floatingView = LayoutInflater.from(context2).inflate(R.layout.slp_faq_question_detail_answer_fragment_item_floating, null);
        menuRecycler = floatingView.findViewById(R.id.rv_menu);
        floatingMenuAdapter = new FloatingMenuAdapter(context2, menuItems, (position) -> scrollToAnswer(position));
        menuRecycler.setAdapter(floatingMenuAdapter);
        menuRecycler.setLayoutManager(new LinearLayoutManager(context2, RecyclerView.VERTICAL, false));
        FxAppHelper.Builder builder = FxAppHelper.builder();
        builder.setContext(context2);
        builder.setLayoutView(floatingView);
        builder.setGravity(FxGravity.RIGHT_OR_CENTER);
        // Sits at the right edge, vertically centered, shifted 15 units toward the screen center;
        // in ClickOnly mode it reacts to taps.
        builder.setOffsetXY(-15.0F, 0.0F);
        builder.setDisplayMode(FxDisplayMode.ClickOnly);
        builder.setEnableLog(false);
        floatingHandle = FloatingX.install(builder.build());
        floatingHandle.show();
    }

    /**
     * Returns false when there is no question, when the current user asked it, when it is
     * resolved, or when it is waiting and the current user already wrote one of the answers. Every
     * other case, including a null status, returns true.
     */
    public boolean canAnswer() {
        if (question == null) {
            return false;
        }
        if (TextUtils.equals(AppPreferences.getInstance().getUserId(), question.getAsk_user_id())) {
            return false;
        }
        if (question.getStatus() != null && TextUtils.equals("resolved", question.getStatus())) {
            return false;
        }
        if (question.getStatus() != null && TextUtils.equals("waiting", question.getStatus())) {
            // Only the answers list is checked; the accepted answer is not among the entries
            // searched here.
            if (question.getAnswers() != null && question.getAnswers().size() > 0) {
                String currentUserId = AppPreferences.getInstance().getUserId();
                for (AcceptedAnswer answer : question.getAnswers()) {
                    if (answer.getAnswer_user().equals(currentUserId)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs the full detail request again, which rebinds every section; recordView does not report
     * a second time.
     */
    public void reload() {
        loadQuestion();
    }

    /**
     * Applies the same limit rule as onPageSelected using the current fragment's visible detail
     * count.
     */
    public void scrollMenuToEnd() {
        floatingMenuAdapter.setEnabledLimit(currentFragment.getVisibleDetailItems().size() - 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 2002 result fetches and rebinds the question; a 10002 result is passed on to the
        // fragment of the current page.
        if (resultCode == RESULT_OK && requestCode == 2002) {
            loadQuestion();
        }
        if (resultCode == RESULT_OK && requestCode == 10002) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an installed floating window is cancelled, and then every FloatingX instance is
        // removed.
        IFxControl control = floatingHandle;
        if (control != null) {
            control.cancel();
            FloatingX.uninstallAll();
        }
    }
}
