/*
 * Shows one discussion topic (theme, text and an image grid) above a paged list of comments, and
 * lets the user post comments, reply to comments or replies, expand a comment's replies and delete
 * by long press. onCreate reads the intent extras, renders a passed bean or fetches the topic by
 * id, then asks for the first page of comments. Every network call is an asynchronous Retrofit
 * callback that edits replyList and then notifies replyAdapter. replyTotal, replyTarget and
 * throttleTimes are shared by these callbacks and by the input handlers, and throttleTimes
 * rate-limits load-more, deletes and per-comment reply loads by string key.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemDiscussionBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.DiscussionApi;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroReplyAdapter;
import cn.edu.pellazo.aicfe.goots.ui.coach.ImageGridAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SerialItemDiscussionActivity extends BaseActivity {
    private TextView tvTheme, tvContent;
    private RecyclerView rvImage, rvDiscuss;
    private View viewLayer;
    private EditText edtDiscuss;
    /**
     * Taken from the intent extra, where -1 means the extra was absent, and replaced by the bean's
     * id when a bean is passed.
     */
    private int discussionId;
    private String serialTitle;

    private ImageGridAdapter imageAdapter;
    private MicroReplyAdapter replyAdapter;
    /**
     * Backing list handed to MicroReplyAdapter at construction; each change to it here is followed
     * by a notify call on replyAdapter.
     */
    private List<MicroReplyBean> replyList = new ArrayList<>();
    /**
     * Null means the next send posts a top-level comment; startReply sets it, and it is cleared
     * after a send or when the overlay is tapped with an empty input.
     */
    private MicroReplyBean replyTarget;
    /**
     * Stays -1 until the first comment response, so a load-more before then stops at once: size 0
     * >= -1 returns before any request.
     */
    private int replyTotal = -1;
    private SerialItemDiscussionBean discussionBean;
    /**
     * Maps a throttle key to the time in milliseconds of the last call isThrottled let through.
     */
    private Map<String, Long> throttleTimes = new HashMap<>();
    /**
     * Shared with imageAdapter and filled by showDiscussion from the topic's picture field.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * Used by both confirmDeleteComment and confirmDeleteReply, so one 1000 ms window covers both
     * kinds of delete.
     */
    public static String THROTTLE_DELETE = "discuss_delete";
    public static String THROTTLE_COMMENT_PREFIX = "discuss_comment_";//节流key前缀 加载评论的回复
    public static String THROTTLE_LOAD_MORE = "discuss_comment_load_more";//节流key 加载更多评论

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.configure(this);
        setContentView(R.layout.activity_serial_item_discussion);
        serialTitle = getIntent().getStringExtra("serial_title");
        // A passed bean takes precedence over the id extra; the id is only used to fetch the topic
        // when no bean came with the intent.
        discussionBean = (SerialItemDiscussionBean) getIntent().getSerializableExtra("serial_item_discussion_bean");
        discussionId = getIntent().getIntExtra("serial_item_discussion_id", -1);
        initViews();
        if (discussionBean != null) {
            discussionId = discussionBean.getId();
            showDiscussion();
        } else {
            if (discussionId > 0) {
                loadDiscussion();
            } else {
                ToastUtils.show("暂时无法获取讨论详情。");
                LogUtils.errorAt("SerialItemDiscussionActivity", "initViews",  "discussionBean为空 且 serialDiscussId=-1 finish");
                finish();
            }
        }
        // The first page is requested straight away, alongside any loadDiscussion request, because
        // it only needs discussionId.
        loadReplies(-1, false);
    }

    /**
     * 加载评论列表。id大于0时只把该条新评论插入到列表顶部，isGetMore为true时加载下一页
     */
    private void loadReplies(int id, boolean isGetMore) {
        // Pages are 5 items; a load-more uses the current list size as offset. Example: 10 loaded
        // of a total of 12 gives offset 10 and limit 5, while 12 of 12 returns without a request.
        Map<String, Object> params = new HashMap<>(16);
        params.put("module", "discussion");
        params.put("target_id", discussionId);
        if (isGetMore) {
            if (replyList.size() >= replyTotal) {
                return;
            }
            params.put("offset", replyList.size());
        } else {
            params.put("offset", 0);
        }
        params.put("limit", 5);
        DiscussionApi api = ApiClient.create(DiscussionApi.class);
        api.getComments(params)
                .enqueue(new Callback<GootsBaseResult<MicroReplyBean>>() {
                    @Override
                    public void onFailure(Call<GootsBaseResult<MicroReplyBean>> call, Throwable t) {
                        updateListVisibility();//更新一下视图的显示或隐藏
                    }

                    @Override
                    public void onResponse(Call<GootsBaseResult<MicroReplyBean>> call, Response<GootsBaseResult<MicroReplyBean>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The total is refreshed on every successful response, including the
                            // insert-one-item case.
                            replyTotal = response.body().getTotal();
                            List<MicroReplyBean> list = response.body().getItems();
                            if (id > 0) {//新发表的评论，插入到顶部
                                // Here the request was offset 0, limit 5, so the new comment is
                                // only found if it is in that first page; if it is not, nothing is
                                // inserted.
                                MicroReplyBean bean = null;
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getId() == id) {
                                        bean = list.get(i);
                                        break;
                                    }
                                }
                                if (bean != null) {
                                    replyList.add(0, bean);
                                    replyAdapter.notifyItemInserted(0);
                                }
                            } else {
                                if (!isGetMore) {//刷新时清空列表
                                    replyList.clear();
                                    replyAdapter.notifyDataSetChanged();
                                }
                                // For a load-more the new page is appended after the items already
                                // shown.
                                replyList.addAll(response.body().getItems());
                                replyAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs on success and on an unsuccessful response alike, so the list hides
                        // whenever it is still empty.
                        updateListVisibility();//更新一下视图的显示或隐藏
                    }
                });
    }

    /**
     * 通过id获取讨论
     */
    private void loadDiscussion() {
        // On success the fetched bean replaces discussionBean and is rendered; on failure only a
        // toast is shown and the activity stays open.
        Map<String, Object> params = new HashMap<>(16);
        params.put("id", discussionId);
        DiscussionApi api = ApiClient.create(DiscussionApi.class);
        api.getDiscussion(params)
                .enqueue(new Callback<SerialItemDiscussionBean>() {
                    @Override
                    public void onFailure(Call<SerialItemDiscussionBean> call, Throwable t) {
                        ToastUtils.show("获取信息失败");
                        LogUtils.error("SerialItemDiscussionActivity", "getDiscussion onFailure");
                    }

                    @Override
                    public void onResponse(Call<SerialItemDiscussionBean> call, Response<SerialItemDiscussionBean> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            discussionBean = response.body();
                            showDiscussion();
                        } else {
                            ToastUtils.show("获取信息失败，请稍后重试。");
                        }
                    }
                });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The title is set only when the intent carried a non-empty serial title.
        if (!TextUtils.isEmpty(serialTitle)) {
            setTitleText(serialTitle);
        }
        tvTheme = findViewById(R.id.tv_theme);
        tvContent = findViewById(R.id.tv_content);
        rvImage = findViewById(R.id.rv_image);
        rvDiscuss = findViewById(R.id.rv_discuss);
        viewLayer = findViewById(R.id.view_layer);
        edtDiscuss = findViewById(R.id.edt_discuss);

        // The grid is read-only, so the delete and add callbacks below are left empty.
        imageAdapter = new ImageGridAdapter(context, imageUrls);
        imageAdapter.setEditable(false);
        imageAdapter.setOnImageClickListener(new ImageGridAdapter.ImageClickListener() {
            @Override
            public void onDeleteClick(int index) {

            }

            @Override
            public void onImageClick(int index) {
                // The viewer gets a new ArrayList of the URLs, starting at the tapped index.
                ImageViewbigActivity.startWithDocuments(activity, new ArrayList<String>(imageUrls), index);
            }

            @Override
            public void onAddClick(int i) {

            }
        });
        // Images are laid out five to a row.
        rvImage.setLayoutManager(new GridLayoutManager(context, 5));
        rvImage.setAdapter(imageAdapter);


        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rvDiscuss.setLayoutManager(layoutManager);
        // Expanding a comment loads its replies, clicks on a comment or reply start a reply to it,
        // and long clicks ask before deleting.
        replyAdapter = new MicroReplyAdapter(activity, replyList, new MicroReplyAdapter.MicroReplyListener() {
            @Override
            public void onReplyExpanded(int position, int commentId) {
                loadCommentReplies(position, commentId);
            }

            @Override
            public void onItemClicked(MicroReplyBean bean) {
                startReply(bean);
            }

            @Override
            public void onReplyLongClicked(MicroReplyBean centerBean, MicroReplyBean topicReplyBean) {
                confirmDeleteReply(centerBean, topicReplyBean);
            }

            @Override
            public void onReplyClicked(MicroReplyBean bean) {
                startReply(bean);
            }

            @Override
            public void onItemLongClicked(MicroReplyBean bean) {
                confirmDeleteComment(bean);
            }
        });

        rvDiscuss.setAdapter(replyAdapter);
        rvDiscuss.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //得到当前显示的最后一个item的索引
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                // Load-more fires when the last visible position reaches the second-to-last item.
                // Example: with 5 items, last visible index 3 gives 3 >= 3, so the next page is
                // asked for. The 1000 ms throttle keeps repeated scroll events from sending
                // duplicate requests, and loadReplies itself stops once all items are loaded.
                int itemCount = recyclerView.getAdapter().getItemCount();

                // 判断是否滚动到倒数第二项并且最后一项即将被显示
                if (lastItemPosition >= itemCount - 2) {
                    //查看更多
                    if (!isThrottled(THROTTLE_LOAD_MORE, 1000)) {
                        loadReplies(-1, true);
                    }
                }
            }
        });
        edtDiscuss.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input is cleared. The watcher is taken off around setText
                // because setText("") would call onTextChanged again, and with an empty string it
                // would keep calling itself.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    edtDiscuss.removeTextChangedListener(this);
                    edtDiscuss.setText("");
                    edtDiscuss.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The IME send action posts the text, and a touch on the input opens the keyboard and the
        // overlay.
        edtDiscuss.setOnEditorActionListener((v, actionId, event) -> onEditorSend(v, actionId, event));
        edtDiscuss.setOnTouchListener((v, event) -> onEditTouch(v, event));

        // The overlay is visible only while the keyboard is shown; when the keyboard hides, the
        // overlay goes and the input loses focus.
        KeyboardUtils.setKeyboardListener(activity, edtDiscuss, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShow() {
                viewLayer.setVisibility(View.VISIBLE);
                edtDiscuss.setFocusable(true);
                edtDiscuss.setFocusableInTouchMode(true);
                edtDiscuss.requestFocus();
                edtDiscuss.findFocus();
            }

            @Override
            public void onKeyboardHide() {
                viewLayer.setVisibility(View.GONE);
                edtDiscuss.clearFocus();
            }
        });
        // Tapping the overlay ends editing and hides the keyboard.
        viewLayer.setOnClickListener(v -> {
            onLayerClick(v);
        });
    }

    /**
     * 发送评论
     */
    private boolean onEditorSend(TextView v, int actionId, KeyEvent event) {
        // Empty input consumes the action by returning true, so nothing is sent.
        String content = edtDiscuss.getText().toString().trim();
        if (TextUtils.isEmpty(content)) return true;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (!TextUtils.isEmpty(content)) {
                // sendComment gets replyTarget as an argument before it is cleared below, so its
                // callbacks still see the intended target.
                sendComment(content, replyTarget);
                KeyboardUtils.hideKeyboard(edtDiscuss, context);
                edtDiscuss.setText("");
                replyTarget = null;
                edtDiscuss.setHint(R.string.serial_discussion_hint);
            }
        }
        // Returning false lets the default editor-action handling run too.
        return false;
    }

    private boolean onEditTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // On ACTION_DOWN the overlay and keyboard are shown; returning false leaves the touch to
        // the EditText so it still gains focus and places the cursor.
        if (action == MotionEvent.ACTION_DOWN) {
            //禁止滑动
            viewLayer.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(edtDiscuss, context);
        }
        return false;
    }

    private void onLayerClick(View v) {
        // The reply target is dropped only when nothing has been typed, so a half-written reply
        // keeps its target and hint.
        if (TextUtils.isEmpty(edtDiscuss.getText().toString())) {
            replyTarget = null;
            edtDiscuss.setHint(R.string.course_chat_after_class_hint);
        }
        KeyboardUtils.hideKeyboard(edtDiscuss, context);
    }

    /**
     * 确定删除 评论
     */
    private void onConfirmDeleteComment(MicroReplyBean bean, View v) {
        // The dialog passes the clicked view; only the view with id confirm goes on to delete, and
        // any other button does nothing here.
        if (v.getId() == R.id.confirm) {
            deleteComment(bean);
        }
    }

    /**
     * 确定删除 回复
     */
    private void onConfirmDeleteReply(MicroReplyBean centerBean, MicroReplyBean topicReplyBean, View v) {
        // As with comments, only the confirm button leads to deleteReply.
        if (v.getId() == R.id.confirm) {
            deleteReply(centerBean, topicReplyBean);
        }
    }

    /**
     * 删除评论前确认
     */
    private void confirmDeleteComment(MicroReplyBean bean) {
        // A second long press within 1000 ms of the last accepted delete opens no dialog.
        if (isThrottled(THROTTLE_DELETE, 1000)) return;
        DialogUtils.showTwoButtonDialog(context, "确定删除当前评论？",
                v -> onConfirmDeleteComment(bean, v)).show();
    }

    /**
     * 删除回复前确认
     */
    private void confirmDeleteReply(MicroReplyBean centerBean, MicroReplyBean topicReplyBean) {
        // 节流，防止重复点击
        if (isThrottled(THROTTLE_DELETE, 1000)) return;
        DialogUtils.showTwoButtonDialog(context, "确定删除当前回复？",
                v -> onConfirmDeleteReply(centerBean, topicReplyBean, v)).show();
    }

    /**
     * 显示讨论信息
     */
    private void showDiscussion() {
        // A non-empty picture field is split on commas into URLs. Example: "a.jpg,b.jpg" adds two
        // entries, and "a.jpg" is added whole. A null or empty field hides the grid.
        if (discussionBean != null) {
            tvTheme.setText("讨论主题：" + discussionBean.getTitle());
            tvContent.setText(discussionBean.getContent());
            if (discussionBean.getPic() != null && !discussionBean.getPic().equals("")) {
                rvImage.setVisibility(View.VISIBLE);
                if (discussionBean.getPic().contains(",")) {
                    String[] split = discussionBean.getPic().split(",");
                    // URLs are appended to imageUrls as it stands; the list is not cleared first.
                    imageUrls.addAll(Arrays.asList(split));
                } else {
                    imageUrls.add(discussionBean.getPic());
                }
                imageAdapter.notifyDataSetChanged();
            } else {
                rvImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新列表的显示与隐藏
     */
    private void updateListVisibility() {
        // The comment list is hidden while it holds no items.
        rvDiscuss.setVisibility(replyList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 开始编辑回复
     */
    private void startReply(MicroReplyBean t) {
        // The target can be a top-level comment or a reply; sendComment decides later which one it
        // is from its comment id.
        replyTarget = t;
        edtDiscuss.setHint("回复 " + replyTarget.getUserName() + ":");
        edtDiscuss.setFocusable(true);
        edtDiscuss.setFocusableInTouchMode(true);
        edtDiscuss.requestFocus();
        viewLayer.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(edtDiscuss, context);
    }

    /**
     * 删除中心节点
     *
     * @param centerBean 中心节点
     */
    private void deleteComment(MicroReplyBean centerBean) {
        // The delete call passes the role string "STUDENT" and the comment id. On success the
        // first list item with that id is removed, and list visibility is refreshed whether or not
        // the call worked.
        DiscussionApi api = ApiClient.create(DiscussionApi.class);
        api.deleteComment("STUDENT", centerBean.getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        updateListVisibility();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            for (int i = 0; i < replyList.size(); i++) {
                                if (centerBean.getId() == replyList.get(i).getId()) {
                                    replyList.remove(i);
                                    replyAdapter.notifyItemRemoved(i);
                                    break;
                                }
                            }
                        }
                        updateListVisibility();
                    }
                });
    }

    /**
     * 删除回复
     *
     * @param centerBean     中心节点
     */
    private void deleteReply(MicroReplyBean centerBean, MicroReplyBean topicReplyBean) {
        DiscussionApi api = ApiClient.create(DiscussionApi.class);
        // Unlike deleteComment, this one needs both a successful status and a non-null body before
        // it changes the list.
        api.deleteReply("STUDENT", topicReplyBean.getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }
                        // The parent comment is found by centerBean's id, because positions may
                        // have changed since the long press.
                        int startIndex = -1;
                        int replyIndex = -1;
                        for (int i = 0; i < replyList.size(); i++) {
                            if (centerBean.getId() == replyList.get(i).getId()) {
                                startIndex = i;
                                break;
                            }
                        }
                        if (startIndex < 0) {
                            return;
                        }
                        if (replyList.get(startIndex).getReplyList().size() > 0) {
                            for (int i = 0; i < replyList.get(startIndex).getReplyList().size(); i++) {
                                if (topicReplyBean.getId() == replyList.get(startIndex).getReplyList().get(i).getId()) {
                                    replyIndex = i;
                                    break;
                                }
                            }
                            if (replyIndex < 0) {
                                return;
                            }
                            // The count is set to the size left in the local reply list, not to a
                            // value from the server.
                            replyList.get(startIndex).getReplyList().remove(replyIndex);
                            replyList.get(startIndex).setReplyCount(replyList.get(startIndex).getReplyList().size());
                            replyAdapter.notifyItemChanged(startIndex);
                        } else {
                            // When no replies are loaded locally, the thread is fetched again
                            // instead; this can be skipped if that comment's two-minute throttle
                            // has not run out.
                            loadCommentReplies(startIndex, centerBean.getId());
                        }

                    }
                });
    }

    /**
     * 获取评论的所有回复
     */
    private void loadCommentReplies(int position, int commentId) {
        // Each comment's replies are fetched at most once per 120000 ms (two minutes), and
        // sendComment resets this key to 0 so a new reply shows at once. A limit of 10000 asks for
        // every reply in one request.
        if (isThrottled(THROTTLE_COMMENT_PREFIX + commentId, 120000)) return;
        Map<String, Object> maps = new HashMap<>(16);
        maps.put("comment_id", commentId);//	评论ID
        maps.put("limit", 10000);
        DiscussionApi api = ApiClient.create(DiscussionApi.class);
        api.getReplies(maps)
                .enqueue(new Callback<GootsBaseResult<MicroReplyBean>>() {
                    @Override
                    public void onFailure(Call<GootsBaseResult<MicroReplyBean>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<GootsBaseResult<MicroReplyBean>> call, Response<GootsBaseResult<MicroReplyBean>> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }
                        // The comment is found again by id when the response comes, since the list
                        // may have gained or lost items while the request was pending.
                        int index = -1;
                        for (int i = 0; i < replyList.size(); i++) {
                            if (replyList.get(i).getId() == commentId) {
                                index = i;
                                break;
                            }
                        }
                        if (index < 0) {
                            return;
                        }
                        if (replyList.get(index).getReplyList().size() > 0) {
                            replyList.get(index).getReplyList().clear();
                            replyList.get(index).setReplyCount(0);
                        }
                        // The loaded replies replace the old ones, and the reply count is set to
                        // the number just received.
                        replyList.get(index).getReplyList().addAll(response.body().getItems());
                        replyList.get(index).setReplyCount(replyList.get(index).getReplyList().size());
                        replyAdapter.notifyItemChanged(index);
                    }
                });
    }

    /**
     * 判断是否需要节流处理。
     * 返回true 表示需要处理
     * 返回false 表示正常操作
     */
    public boolean isThrottled(String key, long interval) {
        // The first call for a key records the time and returns false. A later call returns true
        // without updating the time if less than interval ms have passed; otherwise it stores the
        // new time and returns false. Example with interval 1000: accepted at t=0, t=600 gives
        // true, and t=1200 gives false and stores 1200. A stored 0 lets the next call through, and
        // any exception is printed and ends in false.
        try {
            if (throttleTimes == null) {
                throttleTimes = new HashMap<String, Long>();
            }
            if (!throttleTimes.containsKey(key)) {
                throttleTimes.put(key, System.currentTimeMillis());
            } else {
                if ((System.currentTimeMillis() - throttleTimes.get(key)) < interval) {
                    return true;
                }
                throttleTimes.put(key, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送评论
     */
    public void sendComment(String content, MicroReplyBean target) {
        Map<String, Object> maps = new HashMap<>(16);
        // With no target the text is posted as a top-level comment, and on success the first page
        // is fetched again with the new id so that only that comment is inserted at the top.
        if (target == null) {
            //直接贴出来评论
            maps.put("content", content);
            maps.put("module", "discussion");
            maps.put("target_id", discussionId);
            DiscussionApi api = ApiClient.create(DiscussionApi.class);
            api.postComment(maps)
                    .enqueue(new Callback<MicroReplyBean>() {
                        @Override
                        public void onFailure(Call<MicroReplyBean> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<MicroReplyBean> call, Response<MicroReplyBean> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                loadReplies(response.body().getId(), false);
                            }
                        }
                    });
        } else {
            // An empty comment id marks the target as a top-level comment, so its own id is the
            // thread id. For a reply, its parent comment id is used. In both cases the target's id
            // and user id say who is being answered.
            if (TextUtils.isEmpty(target.getCommentId())) {
                maps.put("comment_id", target.getId());//	评论ID
                maps.put("target_reply_id", target.getId());
                maps.put("target_user_id", target.getUserId());
            } else {
                maps.put("comment_id", target.getCommentId());//	评论ID
                maps.put("target_reply_id", target.getId());
                maps.put("target_user_id", target.getUserId());
            }
            maps.put("content", content);
            DiscussionApi api = ApiClient.create(DiscussionApi.class);
            api.postReply(maps)
                    .enqueue(new Callback<MicroReplyBean>() {
                        @Override
                        public void onFailure(Call<MicroReplyBean> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<MicroReplyBean> call, Response<MicroReplyBean> response) {
                            if (!response.isSuccessful() || response.body() == null) {
                                return;
                            }
                            // The reply's comment id comes as a string and is parsed to find the
                            // parent comment; a non-numeric value throws, is caught below, and
                            // leaves the list unchanged.
                            MicroReplyBean reply = response.body();
                            try {
                                int id = Integer.parseInt(reply.getCommentId());
                                //获取评论在list中的index
                                int index = -1;
                                for (int i = 0; i < replyList.size(); i++) {
                                    if (replyList.get(i).getId() == id) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index < 0) {
                                    return;
                                }
                                // The parent's open-reply flag is set before its replies are
                                // fetched again with the throttle cleared, so the new reply
                                // appears.
                                replyList.get(index).setOpenReply(true);
                                //发表回复后 清除节流
                                throttleTimes.put(THROTTLE_COMMENT_PREFIX + id, 0L);
                                loadCommentReplies(index, id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
