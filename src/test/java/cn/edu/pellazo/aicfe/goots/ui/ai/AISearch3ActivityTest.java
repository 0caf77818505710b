/*
 * Drives AISearch3Activity with a question in its keyword extra against StandInServer, checking
 * which knowledge tags the answer shows and where tapping them leads. From a tag the tests go to
 * AIRecommendMicroCourseActivity, page its batches, open MicroCourseDetail2Activity and its video,
 * and from the knowledge graph page call its JavaScript bridge as the page would. Requests are
 * checked through the calls the server recorded, views through find and MicroCourseActivityTest's
 * helpers, and each step ends with settle before views are read.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AISearch3ActivityTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        MyApplication.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string exactly;
     * contentEquals lets styled text match too. Returns null when nothing matches, which callers
     * use both as a result and as a loop condition.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static final String QUESTION = "一次函数的图像怎么画";

    /** The tag that the question names (一次函数, not 正比例函数) opens its recommended micro-courses; the first, 一次函数的定义 (res-11), plays its own video. */
    @Test
    public void showsTheTagsThatTheQuestionNamesAndATagOpensItsRecommendedMicroCoursesEachWithItsVideo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AISearch3Activity.class).putExtra("keyword", QUESTION);
        AISearch3Activity activity = Robolectric.buildActivity(AISearch3Activity.class, intent).setup().get();
        MicroCourseActivityTest.settle();

        StandInServer.Call asked = null;
        for (StandInServer.Call call : StandInServer.calls()) {
            // Keeps the last call to the tag lookup path; the whole question is sent as its
            // keyword parameter.
            if (call.path.equals("/portal.example/api/v1/easytest/tags/hss/ai/get")) asked = call;
        }
        assertEquals(QUESTION, asked.query.get("keyword"));
        View tag = find(activity.getWindow().getDecorView(), "一次函数");
        assertEquals(null, find(activity.getWindow().getDecorView(), "正比例函数"));
        // All texts on screen serve as the message, so a missing tag shows what was displayed.
        assertTrue(MicroCourseActivityTest.texts(activity.getWindow().getDecorView()).toString(), tag != null);
        assertTrue(MicroCourseActivityTest.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.ai_search_found)));

        // The tap goes to the tag label's parent view and must start the recommendations screen.
        MicroCourseActivityTest.tap((View) tag.getParent());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIRecommendMicroCourseActivity.class.getName(), next.getComponent().getClassName());

        AIRecommendMicroCourseActivity recommend = Robolectric.buildActivity(AIRecommendMicroCourseActivity.class, next).setup().get();
        MicroCourseActivityTest.settle();
        // The first course opens its detail for a result; built from that intent, the detail
        // screen plays after start is tapped, and the VideoView's URI is the goots.server base
        // plus the course's video path.
        MicroCourseActivityTest.tap(((RecyclerView) recommend.findViewById(R.id.rv_course)).findViewHolderForAdapterPosition(0).itemView);
        MicroCourseDetail2Activity detail = Robolectric.buildActivity(MicroCourseDetail2Activity.class,
                shadowOf(recommend).getNextStartedActivityForResult().intent).setup().get();
        MicroCourseActivityTest.settle();
        MicroCourseActivityTest.tap(detail.findViewById(R.id.start));
        MicroCourseActivityTest.settle();
        assertEquals(System.getProperty("goots.server") + "/cdn.portal.example/video/asset-11.mp4",
                shadowOf((VideoView) detail.findViewById(R.id.video_view)).getVideoURIString());
    }

    /** 换一批 past the last batch of 一次函数's micro-courses: the page says all are shown, and the button still reads 换一批. */
    @Test
    public void pastTheLastBatchTheRecommendationsSayAllAreShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AISearch3Activity.class).putExtra("keyword", QUESTION);
        AISearch3Activity search = Robolectric.buildActivity(AISearch3Activity.class, intent).setup().get();
        MicroCourseActivityTest.settle();
        MicroCourseActivityTest.tap((View) find(search.getWindow().getDecorView(), "一次函数").getParent());
        AIRecommendMicroCourseActivity recommend = Robolectric.buildActivity(AIRecommendMicroCourseActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        MicroCourseActivityTest.settle();
        String all = recommend.getString(R.string.micro_course_recommend_all);
        // At most five taps of 换一批, stopping once the all-shown text appears, so a page that never
        // shows it fails the assertions below instead of looping.
        for (int batch = 0; batch < 5 && find(recommend.getWindow().getDecorView(), all) == null; batch++) {
            MicroCourseActivityTest.tap(find(recommend.getWindow().getDecorView(), "换一批"));
            MicroCourseActivityTest.settle();
        }
        MicroCourseActivityTest.shown(find(recommend.getWindow().getDecorView(), all));
        MicroCourseActivityTest.shown(find(recommend.getWindow().getDecorView(), "换一批"));
        List<String> shown = MicroCourseActivityTest.texts(recommend.getWindow().getDecorView());
        // Titles from the first batch are gone after the last page.
        assertTrue(shown.toString(), !shown.contains("一次函数的定义") && !shown.contains("用待定系数法求一次函数"));
    }

    @Test
    public void aQuestionThatNamesNoTagFindsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AISearch3Activity.class).putExtra("keyword", "勾股定理怎么证明");
        AISearch3Activity activity = Robolectric.buildActivity(AISearch3Activity.class, intent).setup().get();
        MicroCourseActivityTest.settle();
        List<String> shown = MicroCourseActivityTest.texts(activity.getWindow().getDecorView());
        // A question naming no known tag shows the nothing-found text and no tag.
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.ai_search_nothing)) && !shown.contains("一次函数"));
    }

    /** Every point of the knowledge tree is a tag: 二次函数 (K9001) opens its micro-courses; 勾股定理的逆定理 shows its own tag. */
    @Test
    public void aQuestionNamingAnyPointOfTheTreeShowsItsTagAndItsMicroCourses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AISearch3Activity.class).putExtra("keyword", "二次函数的顶点怎么求？");
        AISearch3Activity activity = Robolectric.buildActivity(AISearch3Activity.class, intent).setup().get();
        MicroCourseActivityTest.settle();
        // Position 1 of the conversation is the answer row; only its texts are checked.
        View answer = ((RecyclerView) activity.findViewById(R.id.rv_conversation)).findViewHolderForAdapterPosition(1).itemView;
        List<String> shown = MicroCourseActivityTest.texts(answer);
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.ai_search_found)) && shown.contains("二次函数"));

        MicroCourseActivityTest.tap((View) find(answer, "二次函数").getParent());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIRecommendMicroCourseActivity.class.getName(), next.getComponent().getClassName());
        AIRecommendMicroCourseActivity recommend = Robolectric.buildActivity(AIRecommendMicroCourseActivity.class, next).setup().get();
        MicroCourseActivityTest.settle();
        // The last resources GET carries the tag's code as its knowledge parameter.
        assertEquals("K9001", MicroCourseDetail2ActivityTest.last("GET", "/portal.example/api/v1/bnu/resources").query.get("knowledge"));
        List<String> courses = MicroCourseActivityTest.texts(recommend.getWindow().getDecorView());
        assertTrue(courses.toString(), courses.contains("二次函数的图像与性质") && courses.contains("二次函数的顶点式"));

        // putExtra replaces the keyword on the same intent, so the second activity asks the new
        // question.
        intent.putExtra("keyword", "勾股定理的逆定理怎么用？");
        AISearch3Activity converse = Robolectric.buildActivity(AISearch3Activity.class, intent).setup().get();
        MicroCourseActivityTest.settle();
        shown = MicroCourseActivityTest.texts(converse.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("勾股定理的逆定理") && !shown.contains("一次函数"));
    }

    @Test
    public void theKnowledgeGraphOpensTheRecommendedMicroCoursesOfANode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AISearch3Activity.class).putExtra("keyword", QUESTION);
        AISearch3Activity search = Robolectric.buildActivity(AISearch3Activity.class, intent).setup().get();
        MicroCourseActivityTest.settle();
        RecyclerView rows = search.findViewById(R.id.rv_conversation);
        MicroCourseActivityTest.tap(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_knowledge_graph));
        Intent graphIntent = shadowOf(search).getNextStartedActivity();
        // The graph intent carries the tag's code inside its JSON params extra.
        assertTrue(graphIntent.getStringExtra("knowledge_graph_params_json").contains("KC-0801"));

        AIKnowledgeGraphWebViewActivity graph = Robolectric.buildActivity(AIKnowledgeGraphWebViewActivity.class, graphIntent).setup().get();
        WebView page = (WebView) ((ViewGroup) graph.findViewById(R.id.rl_common_problem)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(System.getProperty("goots.server") + "/files.portal.example/public/ot/pingjia/knowledgeTree.html"));
        // The page's JavaScript interface named android is the activity's KnowledgeBridge; calling
        // nodeResult here acts as the page would.
        AIKnowledgeGraphWebViewActivity.KnowledgeBridge bridge =
                (AIKnowledgeGraphWebViewActivity.KnowledgeBridge) shadowOf(page).getJavascriptInterface("android");
        // A node with an empty parent_code starts nothing.
        bridge.nodeResult("{\"code\":\"KC-0801\",\"name\":\"一次函数\",\"parent_code\":\"\"}");
        assertEquals(null, shadowOf(graph).getNextStartedActivity());
        // With a parent_code, recommendations open for the parent's code, KC-08, not the node's
        // own KC-0801.
        bridge.nodeResult("{\"code\":\"KC-0801\",\"name\":\"一次函数\",\"parent_code\":\"KC-08\"}");
        Intent recommendIntent = shadowOf(graph).getNextStartedActivity();
        assertEquals("KC-08", recommendIntent.getStringExtra("knowledge_code"));

        AIRecommendMicroCourseActivity recommend = Robolectric.buildActivity(AIRecommendMicroCourseActivity.class, recommendIntent).setup().get();
        MicroCourseActivityTest.settle();
        assertTrue(MicroCourseActivityTest.texts(recommend.getWindow().getDecorView()).contains("一次函数的定义"));
        MicroCourseActivityTest.tap(recommend.findViewById(R.id.tv_change));
        MicroCourseActivityTest.settle();
        // After one 换一批 the next request asks from offset 3, while the first batch came from
        // offset 0, so batches advance by three.
        StandInServer.Call more = MicroCourseDetail2ActivityTest.last("GET", "/portal.example/api/v1/bnu/resources");
        assertEquals("KC-08", more.query.get("knowledge"));
        assertEquals("3", more.query.get("offset"));
        List<String> next = MicroCourseActivityTest.texts(recommend.getWindow().getDecorView());
        assertTrue(next.toString(), next.contains("勾股定理的逆定理") && !next.contains("一次函数的定义"));

        // The user watches the next batch's course and finds it easy: the recommendations are asked again one
        // level up (the course's ability A2 becomes B), from the first page.
        RecyclerView courses = recommend.findViewById(R.id.rv_course);
        MicroCourseActivityTest.tap(courses.findViewHolderForAdapterPosition(0).itemView);
        ShadowActivity.IntentForResult detail = shadowOf(recommend).getNextStartedActivityForResult();
        assertEquals(MicroCourseDetail2Activity.class.getName(), detail.intent.getComponent().getClassName());
        // A course opened from the recommendations carries select_level true.
        assertTrue(detail.intent.getBooleanExtra("select_level", false));
        MicroCourseDetail2Activity watched = Robolectric.buildActivity(MicroCourseDetail2Activity.class, detail.intent).setup().get();
        MicroCourseActivityTest.settle();
        // The video is watched to the end and then the easy choice is tapped.
        MicroCourseActivityTest.tap(MicroCourseDetail2ActivityTest.watchToTheEnd(watched).findViewById(R.id.tv_easy));
        // The detail's result code and intent are handed to the recommendations screen through
        // receiveResult.
        shadowOf(recommend).receiveResult(detail.intent, shadowOf(watched).getResultCode(), shadowOf(watched).getResultIntent());
        MicroCourseActivityTest.settle();
        StandInServer.Call again = MicroCourseDetail2ActivityTest.last("GET", "/portal.example/api/v1/bnu/resources");
        assertEquals("B", again.query.get("ability"));
        assertEquals("0", again.query.get("offset"));
    }

    /** An image of the knowledge graph that fails to load leaves the loaded graph shown. */
    @Test
    public void aFailedImageLeavesTheKnowledgeGraphShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AISearch3Activity.class).putExtra("keyword", QUESTION);
        AISearch3Activity search = Robolectric.buildActivity(AISearch3Activity.class, intent).setup().get();
        MicroCourseActivityTest.settle();
        RecyclerView rows = search.findViewById(R.id.rv_conversation);
        MicroCourseActivityTest.tap(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_knowledge_graph));
        AIKnowledgeGraphWebViewActivity graph = Robolectric.buildActivity(AIKnowledgeGraphWebViewActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) graph.findViewById(R.id.rl_common_problem)).getChildAt(0);
        // Reports a successful page load first, so the error below comes after the graph has
        // loaded.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        // Same scheme and host as the loaded page, with an image path in place of the page's.
        Uri image = Uri.parse(shadowOf(page).getLastLoadedUrl()).buildUpon().path("/files.portal.example/public/ot/pingjia/missing.png").build();
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return image; }
            // isForMainFrame false marks the error as a subresource's, not the page's own; the
            // WebResourceError passed is null.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, null);
        MicroCourseActivityTest.settle();
        assertTrue(!shadowOf(page).wasClearHistoryCalled() && page.isShown());
    }
}
