/*
 * Shows one coaching session's details and its message thread, and lets the student post, refresh
 * and delete their own messages. onCreate needs a CoachHistoryInfo with a drawing id under the
 * coach_detail extra, otherwise it finishes. With it, onCreate builds the views, fills the header,
 * loads the messages and sends a clear-flag request. Each successful load replaces the messages,
 * scrolls to the last one and, when the thread is not empty, recounts the user's own messages.
 * That count drives updateMessageLimit, which swaps the input box for a limit notice at three.
 * Sending is limited to one attempt per second, disables the input until the server answers, and
 * then reloads the thread.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.MessageAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryResult;
import cn.edu.pellazo.aicfe.goots.bean.MessageBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageInfo;
import cn.edu.pellazo.aicfe.goots.bean.SimpleImageInfo;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.UrlUtils2;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.XScrollView;

import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveMessageActivity extends BaseActivity implements TextWatcher {
    private RelativeLayout globalLayout;
    private XScrollView scrollView;
    private ImageView headImage;
    private ImageView studentImage;
    private TextView nameText;
    private TextView subjectText;
    private TextView dateText;
    private TextView evaluateText;
    private TextView leaveMessageText;
    private TextView maxMessageText;
    private RecyclerView messageList;
    private MessageAdapter messageAdapter;
    private List<MessageInfo> messages = new ArrayList<>();
    private RelativeLayout leaveMessageLayout;
    private EditText inputEdit;
    private CoachHistoryInfo coachInfo;
    /**
     * Counts the listed messages whose sender id equals the logged-in user's id. It is recounted
     * on each non-empty load and lowered by one for each delete.
     */
    private int myMessageCount = 0;
    /**
     * Shown while the layout is pushed well short of the root view's height, as decided in
     * onGlobalLayout.
     */
    private View layerView;
    /**
     * Time in milliseconds of the last send attempt, including attempts later rejected for empty
     * content.
     */
    private long lastSendTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message);

        ActivityHelper.configure(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            coachInfo = (CoachHistoryInfo) bundle.getSerializable("coach_detail");
        }

        // Every later step uses the drawing id, so without it the screen closes at once; the
        // return keeps the rest of onCreate from running after finish.
        if (coachInfo == null || coachInfo.getDrawing_id() == null) {
            finish();
            return;
        }

        // initView must run before bindCoachInfo and loadMessages, which use the views and the
        // adapter it creates.
        initToolbar();
        initView();
        bindCoachInfo();

        loadMessages(coachInfo.getDrawing_id());

        markRead(coachInfo.getDrawing_id());
    }

    private void initToolbar() {
        hideTitleRight();
        setTitleText(R.string.teacher_feedback);
    }

    private void initView() {
        globalLayout = findViewById(R.id.rl_global);
        scrollView = findViewById(R.id.pull_refresh);
        // Pull-to-refresh reloads the whole thread for the same drawing id.
        scrollView.setOnRefreshListener(this::refreshMessages);

        headImage = findViewById(R.id.head_img);
        studentImage = findViewById(R.id.image);
        nameText = findViewById(R.id.name);
        subjectText = findViewById(R.id.tv_subject);
        dateText = findViewById(R.id.tv_date);
        evaluateText = findViewById(R.id.tv_evaluate);
        leaveMessageText = findViewById(R.id.tv_leave_message);
        maxMessageText = findViewById(R.id.tv_message_max);
        SpannableString ss = new SpannableString(leaveMessageText.getText().toString());
        //设置字体颜色
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#3F3F3F")), 2, leaveMessageText.getText().toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        leaveMessageText.setText(ss);

        messageList = findViewById(R.id.rv_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(layoutManager);

        // The adapter receives the teacher's name along with the shared messages list.
        messageAdapter = new MessageAdapter(this, messages, coachInfo.getTeacher_name());
        messageAdapter.setOnMessageClickListener(new MessageAdapter.OnMessageClickListener() {
            @Override
            public void onMessageClick(MessageInfo message) {
                if (message == null) {
                    return;
                }
                // 只有自己的留言能删除
                if (TextUtils.equals(AppPreferences.getInstance().getUserId(), message.getFrom_id())) {
                    DialogUtils.showTwoButtonDialogWithLabels(context2, "删除我的留言", "取消", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same listener serves the dialog's buttons, so only the confirm
                            // id leads to a delete.
                            if (v.getId() == R.id.confirm) {
                                deleteMessage(message);
                            }
                        }
                    }).show();
                }
            }

            @Override
            public void onImageClick(MessageInfo message, int position, List<String> images) {
                // Passes a fresh ArrayList of the image URLs and the tapped position to the
                // viewer.
                ImageViewbigActivity.startWithDocuments(activity2, new ArrayList<String>(images), position);
            }
        });
        messageList.setAdapter(messageAdapter);
        messageList.setNestedScrollingEnabled(false);

        leaveMessageLayout = findViewById(R.id.rl_leave_message);
        inputEdit = findViewById(R.id.edt_message);
        // Text wraps onto new lines instead of scrolling sideways, and the box shows at most three
        // lines.
        inputEdit.setMaxLines(3);
        inputEdit.setHorizontallyScrolling(false);
        // Any editor action, such as the keyboard's send or done key, goes to onEditorAction.
        inputEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        inputEdit.addTextChangedListener(this);

        layerView = findViewById(R.id.view_layer);
        globalLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The difference is the screen height the layout does not get, as when the soft
                // keyboard is open. Example: a root of 1920 px and a layout of 1100 px give 820,
                // which is above 600 px (200 dp at 3 px per dp), so the layer is shown.
                int heightDiff = globalLayout.getRootView().getHeight() - globalLayout.getHeight();
                if (heightDiff > DensityUtils.dp2px(200.0F)) {
                    layerView.setVisibility(View.VISIBLE);
                } else {
                    layerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void bindCoachInfo() {
        String headImgUrlSmall = "";
        String studentImgUrlSmall = "";
        String studentImgUrlLarge = "";
        // Only the first student image is used, with a small URL for preview and a large one for
        // the full view.
        if (coachInfo.getStudent_images() != null && !coachInfo.getStudent_images().isEmpty()) {
            SimpleImageInfo imageInfo = coachInfo.getStudent_images().get(0);
            studentImgUrlSmall = UrlUtils2.getFullUrl(imageInfo.getImgsmallurl());
            studentImgUrlLarge = UrlUtils2.getFullUrl(imageInfo.getImgurl());
        }

        int defaultHeadRid;
        // The placeholder head image depends on the teacher's sex field; any value other than 女
        // gets the man icon.
        if ("女".equals(coachInfo.getTeacher_sex())) {
            defaultHeadRid = R.mipmap.icon_head_portrait_woman;
        } else {
            defaultHeadRid = R.mipmap.icon_head_portrait_man;
        }

        headImgUrlSmall = UrlUtils2.getFullUrl(coachInfo.getTeacher_headsmall());
        ImageLoader.getInstance().loadImage(this,
                headImgUrlSmall,
                defaultHeadRid,
                headImage);

        if (studentImgUrlSmall != null) {
            ImageLoader.getInstance().loadPreviewImage(this,
                    studentImgUrlSmall,
                    studentImgUrlLarge,
                    studentImage, R.mipmap.icon_course_2);
        }

        nameText.setText(coachInfo.getTeacher_name());
        subjectText.setText(coachInfo.getSubject());
        dateText.setText(DateUtils.formatLessonTime(coachInfo.getAnswer_time(), coachInfo.getEnd_time()));
        // A missing or empty comment hides the evaluation line.
        if (coachInfo.getComment() == null || coachInfo.getComment().length() == 0) {
            evaluateText.setVisibility(View.GONE);
        }
        evaluateText.setText(String.format(getString(R.string.teacher_evaluate), coachInfo.getComment()));
    }

    // 加载留言
    private void loadMessages(String drawingId) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        // Adds the drawing id and isClass=false to the login parameter map before the request.
        params.put("drawing_id", drawingId);
        params.put("isClass", "false");

        ApiClient.createService(LessonConferenceApi.class)
                .getMessages(params)
                .enqueue(new Callback<MessageBean>() {
                    @Override
                    public void onResponse(Call<MessageBean> call, Response<MessageBean> response) {
                        // finishRefresh is called on both success and failure so the
                        // pull-to-refresh indicator stops either way.
                        scrollView.finishRefresh();
                        // A failed response, a non-zero code or a null message list leaves the
                        // current messages as they are.
                        if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0 && response.body().getMessages() != null) {
                            messages.clear();
                            messageAdapter.notifyDataSetChanged();

                            messages.addAll(response.body().getMessages());
                            messageAdapter.notifyDataSetChanged();

                            // An empty thread leaves myMessageCount and the input area as they
                            // were before the load.
                            if (messages.size() > 0) {
                                // 滚动到最后一条留言
                                messageList.smoothScrollToPosition(messages.size() - 1);

                                // 统计自己留言的个数
                                myMessageCount = 0;
                                for (MessageInfo message : messages) {
                                    // Example: five messages, two of them from the user, give a
                                    // count of 2, so the input stays visible.
                                    if (message.getFrom_id().equals(AppPreferences.getInstance().getUserId())) {
                                        myMessageCount++;
                                    }
                                }
                                updateMessageLimit();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageBean> call, Throwable t) {
                        scrollView.finishRefresh();
                    }
                });
    }

    /**
     * Sends the message id to the server. On a zero code it removes the first listed message with
     * that id and lowers myMessageCount by one, so going from three own messages to two brings the
     * input box back.
     */
    private void deleteMessage(MessageInfo message) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("message_id", String.valueOf(message.getId()));

        ApiClient.createService(LessonConferenceApi.class)
                .deleteMessage(params)
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        // A null body or a non-zero code leaves the list and the count unchanged;
                        // network failures are ignored.
                        if (response.body() == null || response.body().getCode() != 0) {
                            return;
                        }

                        Iterator<MessageInfo> iterator = messages.iterator();
                        while (iterator.hasNext()) {
                            MessageInfo item = iterator.next();
                            if (item.getId() == message.getId()) {
                                iterator.remove();
                                break;
                            }
                        }

                        messageAdapter.notifyDataSetChanged();

                        myMessageCount--;
                        updateMessageLimit();
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {

                    }
                });
    }

    /**
     * At three or more own messages it hides the input area and shows the limit text with the span
     * over indices 9 to 14 recolored. Below three it shows the input and hides the text. Example:
     * a count of 2 shows the input, and a count of 3 shows the notice.
     */
    private void updateMessageLimit() {
        if (myMessageCount >= 3) {
            leaveMessageLayout.setVisibility(View.GONE);
            maxMessageText.setVisibility(View.VISIBLE);
            String maxCountText = getResources().getString(R.string.leave_message_max2);
            SpannableString ss = new SpannableString(maxCountText);
            //设置字体颜色
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2CC2B3")), 9, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            maxMessageText.setText(ss);
        } else {
            leaveMessageLayout.setVisibility(View.VISIBLE);
            maxMessageText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends only the login parameters, and both callbacks are empty, so the result never changes
     * the screen.
     */
    private void markRead(String drawingId) {
        ApiClient.createService(LessonConferenceApi.class)
                .cleanMessageFlag(AppPreferences.getInstance().getLoginParams())
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }

                });
    }

    private void sendMessage(String drawingId, String content) {
        long now = System.currentTimeMillis();
        // Example: sends at 1000 ms and 1800 ms mean the second is dropped. lastSendTime is set
        // before the content checks, so even an empty attempt starts a new one-second window.
        if (now - lastSendTime < 1000) {
            return;
        }

        lastSendTime = now;

        // A disabled input means an earlier send is still waiting for its answer.
        if (content == null || content.trim().length() == 0 || !inputEdit.isEnabled()) {
            return;
        }

        // The input is enabled again in both callbacks.
        inputEdit.setEnabled(false);

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingId);
        params.put("message", content);
        params.put("class", "false");
        ApiClient.createService(LessonConferenceApi.class)
                .leaveMessage(params)
                .enqueue(new Callback<CoachHistoryResult>() {

                    @Override
                    public void onFailure(Call<CoachHistoryResult> call, Throwable t) {
                        inputEdit.setEnabled(true);
                    }

                    @Override
                    public void onResponse(Call<CoachHistoryResult> call, Response<CoachHistoryResult> response) {
                        // The input is enabled before the result is checked, so a rejected send
                        // can be retried.
                        inputEdit.setEnabled(true);

                        if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 0) {
                            return;
                        }

                        // The box is cleared and the thread reloaded only on a zero code; the
                        // reload recounts own messages and may hide the input.
                        inputEdit.setText("");
                        loadMessages(drawingId);
                    }

                });
    }

    private void refreshMessages() {
        loadMessages(coachInfo.getDrawing_id());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only warns: every edit while the text is 200 characters or longer shows the toast,
        // including the one that reaches 200.
        if (inputEdit.getText().toString().length() >= 200) {
            ToastHelper.showToastText("字数上限200字");
        }
    }

    /**
     * Every editor action, whatever its id, tries to send the current text and is reported as
     * handled.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        sendMessage(coachInfo.getDrawing_id(), inputEdit.getText().toString());
        return true;
    }

    /**
     * Casts the context to Activity for startActivityForResult, so callers must pass an Activity.
     * The coach info travels as a Serializable under coach_detail, the key onCreate reads.
     */
    public static void start(Context context, CoachHistoryInfo coach) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("coach_detail", coach);
        ActivityUtils.startActivityForResult((Activity) context, LeaveMessageActivity.class, bundle, 292);
    }
}
