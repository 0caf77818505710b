package cn.edu.pellazo.aicfe.goots.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A complaint sent from the feedback form. Nothing in the program hosts FeedbackFragment, so it is shown here in a
 * plain activity, made by its own newInstance (type 0, a complaint).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen's own text sizes, so that the form fits as on the device
@Config(application = StartApplication.class)
public class FeedbackTest {

    @Test
    public void aComplaintNeedsAValidContactAndIsSentWithItsChoices() throws Exception {
        SignIn.signIn();
        Screens.forgetCalls();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FeedbackFragment.newInstance(0)).commitNow();
        ((EditText) host.findViewById(R.id.edt_detail)).setText("老师讲得太快了");

        EditText contact = host.findViewById(R.id.edt_contact);
        contact.setText("not-a-contact");
        Screens.click(host.findViewById(R.id.btn_submit));
        Screens.settle();
        assertEquals("联系方式格式有误", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.lastCall("POST", "/api.portal.example/common/feedback"));

        contact.setText("13800138000");
        Screens.click(host.findViewById(R.id.btn_submit));
        Screens.settle();
        Uri form = Uri.parse("?" + Screens.lastCall("POST", "/api.portal.example/common/feedback").bodyText());
        assertEquals("1", form.getQueryParameter("module"));
        JsonObject description = JsonParser.parseString(form.getQueryParameter("description")).getAsJsonObject();
        assertEquals("老师讲得太快了", description.get("detail").getAsString());
        assertEquals("13800138000", description.get("contact").getAsString());
        assertTrue(description.has("type") && description.has("target"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
    }
}
