/*
 * Lets the user write and submit either a new top-level comment on a target or a reply to an
 * existing comment, then hands the created item back to the caller. onCreate reads the intent
 * extras before building views, because the hint text depends on whether a reply target was
 * passed. The title-bar submit button picks the request: with no reply bean it posts a new comment
 * keyed by module and target id, otherwise it posts a reply. The screen finishes on every network
 * outcome, but only a successful response sets RESULT_OK with the created bean under
 * comment_reply_bean_result.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新建/回复评论界面
 */

public class PostCommentsActivity extends BaseActivity {

    //提交文字描述的标签
    private TextView postTextView;

    //评论内容
    private CountingEditText contentEditText;

    //回复的评论对象
    private MicroReplyBean replyBean;

    //板块
    private String module = "";

    //目标ID
    private String targetId = "";

    /**
     * 创建一条新评论，一级评论
     */
    private void submitNewComment() {
        String content = contentEditText.getText().toString();

        Map<String, Object> body = new HashMap<>();
        // module and target_id name what is being commented on; both come from getStringExtra, so
        // they are null if the caller omitted them.
        body.put("content", content);
        body.put("module", module);
        body.put("target_id", targetId);

        ApiClient.createService(GootsApi.class).createComment(body)
                .enqueue(new Callback<MicroReplyBean>() {
                    @Override
                    public void onResponse(Call<MicroReplyBean> call, Response<MicroReplyBean> response) {
                        // Success is judged by HTTP status alone here, and the body is passed back
                        // to the caller as received.
                        if(response.isSuccessful()){
                            //评论成功，返回结果
                            Intent intent = new Intent();
                            intent.putExtra("comment_reply_bean_result", response.body());
                            setResult(RESULT_OK, intent);
                        }
                        // finish() sits outside the if, so an HTTP error closes the screen without
                        // setting a result and the caller gets the default cancelled result.
                        finish();
                    }

                    @Override
                    public void onFailure(Call<MicroReplyBean> call, Throwable throwable) {
                        // A network failure also closes the screen without a message or result.
                        finish();
                    }
                });
    }

    /**
     * 创建一条回复，二级评论，回复具体的一条评论
     */
    private void submitReply() {
        String content = contentEditText.getText().toString();
        Map<String, Object> body = new HashMap<>();
        // An empty commentId marks replyBean as a top-level comment, so its own id is the thread
        // id; otherwise it is a child reply and commentId names its parent. Example: replying to
        // reply 42 under comment 7 sends comment_id 7 and target_reply_id 42.
        if(TextUtils.isEmpty(replyBean.getCommentId())){    //直接回复父评论
            body.put("comment_id", replyBean.getId());
            body.put("target_reply_id", replyBean.getId());
            body.put("target_user_id", replyBean.getUserId());
        }else{  //回复子评论
            body.put("comment_id", replyBean.getCommentId());
            body.put("target_reply_id", replyBean.getId());
            body.put("target_user_id", replyBean.getUserId());
        }
        body.put("content", content);
        ApiClient.createService(GootsApi.class).createReply(body)
                .enqueue(new Callback<MicroReplyBean>() {
                    @Override
                    public void onResponse(Call<MicroReplyBean> call, Response<MicroReplyBean> response) {
                        // Unlike a new comment, a reply with a null body counts as failed, so no
                        // result is set.
                        if(response.isSuccessful() && response.body()!=null){
                            Intent intent = new Intent();
                            intent.putExtra("comment_reply_bean_result", response.body());
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(Call<MicroReplyBean> call, Throwable throwable) {
                        finish();
                    }
                });
    }

    private void parseIntentArgs(){
        // If extras are absent, the fields keep their defaults or become null.
        if(getIntent()!=null){
            module = getIntent().getStringExtra("comment_module");
            replyBean = (MicroReplyBean) getIntent().getSerializableExtra("comment_reply_bean");
            targetId = getIntent().getStringExtra("comment_target_id");
        }
        // Either a target id or a reply bean is required. finish() only schedules closing, so
        // onCreate still goes on to initViews.
        if(TextUtils.isEmpty(targetId) && replyBean==null){
            ToastHelper.showToastText("参数错误无法评论，请重试。");
            finish();
        }
    }

    private void initViews(){
        setTitleText("评论");

        showTitleRight();
        setTitleRightText("提交");
        setTitleRightClickListener((v)->{
            onSubmitClick(v);
        });

        postTextView = findViewById(R.id.tv_post_comments);
        contentEditText = findViewById(R.id.et_content);

        SpannableString ss = new SpannableString("*发表评论");
        // Colours only the character at index 0, the leading asterisk, red.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        postTextView.setText(ss);

        if(replyBean != null && !TextUtils.isEmpty(replyBean.getUserName())){
            contentEditText.setCetHint("回复 "+replyBean.getUserName()+":");
        }else{
            contentEditText.setCetHint("请输入评论内容");
        }
    }

    private void onSubmitClick(View v){

        // Empty input just closes the screen, with no request and no result.
        if(TextUtils.isEmpty(contentEditText.getText())){
            finish();
        }else{
            if(replyBean == null){
                submitNewComment();
            }else{
                submitReply();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comments);

        // Must run before initViews so replyBean is known when the hint is chosen.
        parseIntentArgs();

        initViews();
    }
}
