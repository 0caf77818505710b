/*
 * Shows a conversation list. The keyword from the intent is the first row, and one more row is
 * appended when the tag search returns. That row is an answer with its tags when the server sends
 * a non-empty list, and a nothing-found row otherwise, including on network failure. Rows live in
 * conversations, which the adapter reads directly, so every add refreshes the whole list. The
 * adapter calls back for the knowledge-graph link and for tag taps; a null tag opens micro-course
 * search instead of the recommendation page.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.AITagEasyTestBean;
import cn.edu.pellazo.aicfe.goots.bean.SpeechConversation;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AI 搜索：把关键字作为一句提问显示，向服务端查询匹配的知识点标签并作为回答显示；
 * 点标签看推荐微课，点“知识图谱”打开知识图谱，什么也没找到时可转到微课搜索
 */
public class AISearch3Activity extends BaseActivity implements SpeechConversationAdapter.ConversationListener {
    /** Conversation rows: the question asked, the answer with its tags, nothing found. */
    static final int TYPE_SPEECH = 1;
    static final int TYPE_RESPONSE = 2;
    static final int TYPE_NOTHING = -1;

    /**
     * Shared with the adapter by reference, and rows are only ever appended.
     */
    private final List<SpeechConversation> conversations = new ArrayList<>();
    private SpeechConversationAdapter adapter;
    /**
     * Serves as the question text and the search parameter, and is passed on to each page opened
     * from here.
     */
    private String keyword;

    public static void start(Activity activity, String keyword) {
        activity.startActivity(new Intent(activity, AISearch3Activity.class).putExtra("keyword", keyword));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_search);
        initTitleBar();
        setTitleText(R.string.ai_search_title);
        RecyclerView list = findViewById(R.id.rv_conversation);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SpeechConversationAdapter(this, conversations);
        adapter.setListener(this);
        list.setAdapter(adapter);
        keyword = getIntent().getStringExtra("keyword");
        // The question row is added before the request starts, so the answer row always comes
        // after it.
        add(TYPE_SPEECH, keyword, null);
        search();
    }

    private void add(int type, String value, List<AITagEasyTestBean> tags) {
        SpeechConversation conversation = new SpeechConversation();
        conversation.setType(type);
        conversation.setValue(value);
        conversation.setLstTagBean(tags);
        conversations.add(conversation);
        // Rebinds every row, not just the new one.
        adapter.notifyDataSetChanged();
    }

    private void search() {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, which is why add() may touch the adapter from them.
        ApiClient.create(GootsApi.class).getAiTagsEasyTest(params).enqueue(new Callback<List<AITagEasyTestBean>>() {
            @Override
            public void onResponse(Call<List<AITagEasyTestBean>> call, Response<List<AITagEasyTestBean>> response) {
                List<AITagEasyTestBean> tags = response.body();
                // A successful response with an empty list counts as nothing found, the same as an
                // HTTP error or a null body.
                if (response.isSuccessful() && tags != null && !tags.isEmpty()) {
                    add(TYPE_RESPONSE, getString(R.string.ai_search_found), tags);
                } else {
                    add(TYPE_NOTHING, null, null);
                }
            }

            @Override
            public void onFailure(Call<List<AITagEasyTestBean>> call, Throwable t) {
                add(TYPE_NOTHING, null, null);
            }
        });
    }

    @Override
    public void onKnowledgeGraphClicked(SpeechConversation conversation) {
        // The tags of the tapped answer row are serialized to JSON and sent together with the
        // keyword.
        AIKnowledgeGraphWebViewActivity.startKnowledgeGraph(this, JsonUtils2.toJson(conversation.getLstTagBean()), keyword);
    }

    @Override
    public void onTagSelected(SpeechConversation conversation, AITagEasyTestBean tag) {
        // A null tag opens micro-course search on its "to_search" page instead of a
        // recommendation.
        if (tag == null) {
            MicroCourseActivity.startWithPage(this, "to_search");
            return;
        }
        // The tag's knowledge code, its own code and its knowledge level become the knowledge
        // code, ability and ability level of the recommendation page.
        AIRecommendMicroCourseActivity.start(this, tag.getKnowledgeCode(), tag.getCode(), tag.getKnowledgeLevel(), keyword);
    }
}
