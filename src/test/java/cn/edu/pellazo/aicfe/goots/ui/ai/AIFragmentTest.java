/*
 * Drives MainActivity's AI tab under Robolectric for a signed-in student, using
 * MicroCourseActivityTest's helpers to let work finish, read texts and tap views. The first test
 * checks the recommended list, the badge dialog and its icon, that the first recommendation opens
 * MicroCourseDetail2Activity for a result with its resource, and that a second start opens no new
 * badge dialog. The second registers a speech recognizer, feeds it a result and types words,
 * checking which AISearch3Activity intents start, then follows the conversation to the knowledge
 * graph page and its token.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The AI tab as MainActivity shows it after the start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class AIFragmentTest {

    /** student01, who has obtained the resource badge 微课达人 LV.1 this semester (data/coach.json). */
    @Before
    public void signedInWithResourceBadges() throws Exception {
        // Signs in first; RECORD_AUDIO is granted up front so the mic tap in the speech test runs
        // with the permission already held.
        SignIn.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void tabShowsRecommendedVideosOpensOneAndShowsTheNewBadgeOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MicroCourseActivityTest.settle();
        // The message is the list of all texts, so a failure shows what the tab did display.
        assertTrue(MicroCourseActivityTest.texts(main.getWindow().getDecorView()).toString(),
                MicroCourseActivityTest.texts(main.getWindow().getDecorView()).contains("一次函数的图像"));

        Dialog badge = badgeDialog();
        assertTrue(badge != null && badge.isShowing());
        // The detail text begins with the badge name and level, and the icon is checked by the
        // resource id its drawable was created from.
        assertTrue(((TextView) badge.findViewById(R.id.tv_badge_detail)).getText().toString().startsWith("微课达人LV.1"));
        assertEquals(R.mipmap.icon_resource_highlight_lv1,
                shadowOf(((ImageView) badge.findViewById(R.id.iv_badge)).getDrawable()).getCreatedFromResId());
        badge.dismiss();

        RecyclerView recommended = main.findViewById(R.id.rv_recommend);
        // Tapping the first recommended item starts the detail screen for a result, carrying the
        // resource as a serializable extra.
        MicroCourseActivityTest.tap(recommended.findViewHolderForAdapterPosition(0).itemView);
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MicroCourseDetail2Activity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("res-1", ((GootsResourcesBean) detail.intent.getSerializableExtra("micro_course")).getId());

        // Back on the tab, the badge already seen is not shown again.
        Robolectric.buildActivity(MainActivity.class).setup().get();
        MicroCourseActivityTest.settle();
        // The last shown badge dialog is still the one dismissed above, so the new MainActivity
        // opened none.
        assertTrue(badgeDialog() == badge);
    }

    /**
     * Scans every dialog shown so far and returns the last one holding the badge detail view, or
     * null.
     */
    private static Dialog badgeDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tv_badge_detail) != null) found = dialog;
        }
        return found;
    }

    @Test
    public void spokenOrTypedWordsOpenTheConversation() throws Exception {
        // Registers a service answering the RecognitionService interface, so the package manager
        // reports a recognizer for SpeechRecognizer to use.
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MicroCourseActivityTest.settle();

        MicroCourseActivityTest.tap(main.findViewById(R.id.iv_speech_mic));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("一次函数")));
        ((ShadowSpeechRecognizer) org.robolectric.shadow.api.Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())).triggerOnResults(heard);
        // The recognized phrase starts the conversation with it as the keyword extra.
        Intent spoken = shadowOf(main).getNextStartedActivity();
        assertEquals(AISearch3Activity.class.getName(), spoken.getComponent().getClassName());
        assertEquals("一次函数", spoken.getStringExtra("keyword"));

        EditText typed = main.findViewById(R.id.et_edit);
        // Blank input sent with the search action starts nothing.
        typed.setText("  ");
        typed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        typed.setText(" 一次函数的图像怎么画 ");
        typed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent typedSearch = shadowOf(main).getNextStartedActivity();
        // Surrounding spaces are trimmed from the keyword.
        assertEquals("一次函数的图像怎么画", typedSearch.getStringExtra("keyword"));

        // The conversation shows the knowledge tag that the question names; its knowledge graph opens the page with
        // the signed-in student's token.
        AISearch3Activity conversation = Robolectric.buildActivity(AISearch3Activity.class, typedSearch).setup().get();
        MicroCourseActivityTest.settle();
        List<String> answered = MicroCourseActivityTest.texts(conversation.getWindow().getDecorView());
        assertTrue(answered.toString(), answered.contains("一次函数") && !answered.contains("正比例函数"));
        RecyclerView rows = conversation.findViewById(R.id.rv_conversation);
        // Position 1 of the conversation list holds the answer row with the knowledge graph link.
        MicroCourseActivityTest.tap(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_knowledge_graph));
        AIKnowledgeGraphWebViewActivity graph = Robolectric.buildActivity(AIKnowledgeGraphWebViewActivity.class,
                shadowOf(conversation).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) graph.findViewById(R.id.rl_common_problem)).getChildAt(0);
        // The token is read from the same preference the page URL must end with, and must not be
        // empty so the suffix check means something.
        String token = (String) AppPreferences.getInstance().getObject("access_token", "");
        assertTrue(token, !token.isEmpty());
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("knowledgeTree.html?auth=" + token));
    }
}
