/*
 * Lets the user write an answer and the reasoning behind it for one question, then posts both to
 * the server. bindViews reads the question id from the launching intent and keeps the Editable
 * text of the two fields. A tap on submit calls submitAnswer, which builds and signs a URL
 * carrying both texts and also sends them as a JSON body. On success the screen closes; on failure
 * a retry toast is shown. onCreate must set the layout before bindViews, because every view lookup
 * there depends on it.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.callback.HttpCallback;
import cn.edu.pellazo.aicfe.goots.net.ApiUrlProvider;
import cn.edu.pellazo.aicfe.goots.net.HttpClient;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.RequestSigner;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import com.netease.yunxin.kit.alog.ALog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FaqAnswerQuestionActivity extends AppCompatActivity {

    private EditText edtThinking, edtAnswer;
    private RecyclerView rvPicture;
    private TextView tvSubmit;
    private String questionId;
    /**
     * Taken from the two fields in bindViews; submitAnswer turns them into strings at tap time, so
     * it sends whatever text they hold then.
     */
    private Editable answerIdea, content;


    private void submitAnswer() {

        Map<String, String> params = new HashMap<>();
        // The same map feeds both the query string and the JSON body, so both carry identical
        // values.
        params.put("content", "" + content);
        params.put("answerIdea", "" + answerIdea);

        // The question id from the intent goes into the path; if the extra was absent, string
        // concatenation puts the text "null" there.
        String url = RequestSigner.buildUrl(ApiUrlProvider.getUrl(200039) + "/" + questionId + "/answer_tag", params);
        // The signature covers the full URL including its query, so the params must be final
        // before buildUrl runs.
        String signature = RequestSigner.sign(url, 1);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils2.toJson(params));

        Request.Builder builder = new Request.Builder();
        builder.addHeader("Authorization", signature);
        builder.addHeader("role-type", signature);
        builder.url(url);
        builder.post(requestBody);
        Request request = builder.build();
        ALog.i("TAG123", "initData: " + url);
        HttpClient.getInstance().enqueue(200039, request, new HttpCallback() {
            @Override
            public void onSuccess(int msgId, String result) {
                finish();
            }

            @Override
            public void onFailure(int msgId, Exception e) {
                ToastHelper.showToastText("提交我的回答失败，请重试。");
            }
        });
    }

    private void bindViews() {
        tvSubmit = findViewById(R.id.tv_submit);
        edtThinking = findViewById(R.id.edt_thinking);
        edtAnswer = findViewById(R.id.edt_answer);
        rvPicture = findViewById(R.id.rv_picture);


        Intent intent = getIntent();
        // Read once here; submitAnswer uses this field for every submit made from this screen.
        questionId = intent.getStringExtra("question_id");

        content = edtAnswer.getText();
        answerIdea = edtThinking.getText();

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // submitAnswer only enqueues the request; the activity finishes once the server
                // takes the answer, and stays with the answer typed when it does not.
                submitAnswer();
            }
        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_answer_question);
        bindViews();
    }
}
