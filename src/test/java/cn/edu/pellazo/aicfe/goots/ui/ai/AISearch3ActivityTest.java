package cn.edu.pellazo.aicfe.goots.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AISearch3ActivityTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        MyApplication.appContext = RuntimeEnvironment.getApplication();
    }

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

    @Test
    public void showsTheTagsOfTheKeywordAndATagOpensItsRecommendedMicroCourses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AISearch3Activity.class).putExtra("keyword", "函数");
        AISearch3Activity activity = Robolectric.buildActivity(AISearch3Activity.class, intent).setup().get();
        MicroCourseActivityTest.settle();

        StandInServer.Call asked = null;
        for (StandInServer.Call call : StandInServer.calls()) {
            if (call.path.equals("/portal.example/api/v1/easytest/tags/hss/ai/get")) asked = call;
        }
        assertEquals("函数", asked.query.get("keyword"));
        View tag = find(activity.getWindow().getDecorView(), "一次函数");
        assertTrue(MicroCourseActivityTest.texts(activity.getWindow().getDecorView()).toString(), tag != null);

        ((View) tag.getParent()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIRecommendMicroCourseActivity.class.getName(), next.getComponent().getClassName());
    }
}
