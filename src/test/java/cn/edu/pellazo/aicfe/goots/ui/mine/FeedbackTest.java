/*
 * Drives FeedbackFragment inside a bare AppCompatActivity and checks what it sends to the server
 * the app calls in tests. The first test attaches two gallery pictures by answering the picker's
 * started activity with file URIs. It then shows that an ill-formed contact stops the post with a
 * toast. Finally it reads the posted form: module, a JSON description, and one served address per
 * picture, each fetched back so its bytes can be compared. The second test ends the session on the
 * server before submitting, so the post is refused and the form stays open.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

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
        // Marks the server's call list so lastCall sees only calls made from here on; a feedback
        // post left from an earlier test could otherwise satisfy the checks below.
        Screens.forgetCalls();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so findViewById finds its fields on the very
        // next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FeedbackFragment.newInstance(0)).commitNow();
        ((EditText) host.findViewById(R.id.edt_detail)).setText("老师讲得太快了");
        // two pictures from the gallery
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] pictures = {"first.png", "second.png"};
        for (String name : pictures) {
            // Each pass settles first, so the list shows the rows left by the previous pass, and
            // looks the list up again.
            Screens.settle();
            RecyclerView list = host.findViewById(R.id.rv_picture);
            // Clicking the list's last row is expected to start the picker, whose recorded intent
            // is answered below.
            Screens.click(list.getChildAt(list.getChildCount() - 1));
            Screens.settle();
            File picture = new File(host.getCacheDir(), name);
            // Each file holds its own name as its bytes, for example the nine bytes of first.png,
            // so a served copy can later be matched to its picture.
            Files.write(picture.toPath(), name.getBytes(StandardCharsets.UTF_8));
            // Hands the picker's intent back with RESULT_OK and the file URI, as the gallery
            // would.
            shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture)));
        }

        EditText contact = host.findViewById(R.id.edt_contact);
        contact.setText("not-a-contact");
        Screens.click(host.findViewById(R.id.btn_submit));
        Screens.settle();
        // The ill-formed contact is refused before any request: only the toast appears, and no
        // feedback post exists since forgetCalls.
        assertEquals("联系方式格式有误", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.lastCall("POST", "/api.portal.example/common/feedback"));

        contact.setText("13800138000");
        Screens.click(host.findViewById(R.id.btn_submit));
        // the post follows the pictures' uploads; the page closes once it is answered
        SignIn.await(host::isFinishing);
        // The body is form-encoded, so prefixing a question mark lets Uri parse it as a query and
        // decode each field.
        Uri form = Uri.parse("?" + Screens.lastCall("POST", "/api.portal.example/common/feedback").bodyText());
        assertEquals("1", form.getQueryParameter("module"));
        JsonObject description = JsonParser.parseString(form.getQueryParameter("description")).getAsJsonObject();
        assertEquals("老师讲得太快了", description.get("detail").getAsString());
        assertEquals("13800138000", description.get("contact").getAsString());
        // Only the presence of type and target is checked, not their values.
        assertTrue(description.has("type") && description.has("target"));
        // each picture is sent as the address where it is served
        String[] paths = form.getQueryParameter("path").split("\n");
        // The path field joins one address per picture with newlines, in the order they were
        // added.
        assertEquals(pictures.length, paths.length);
        for (int i = 0; i < paths.length; i++) {
            // ServerUrls.local turns each path into a URL the test can open; its bytes must equal
            // the name written into that picture, so both order and content count.
            try (InputStream served = new URL(ServerUrls.local(paths[i])).openStream()) {
                assertEquals(pictures[i], new String(served.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
    }

    @Test
    public void aRefusedFeedbackKeepsTheFormToSendAgain() throws Exception {
        SignIn.signIn();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FeedbackFragment.newInstance(0)).commitNow();
        ((EditText) host.findViewById(R.id.edt_detail)).setText("老师讲得太快了");
        ((EditText) host.findViewById(R.id.edt_contact)).setText("13800138000");
        // execute() runs the logout call synchronously, so the session has already ended when
        // submit is clicked.
        ApiClient.createAuthService(GootsApi.class).logout().execute(); // the server ends the session: the feedback is refused
        Screens.click(host.findViewById(R.id.btn_submit));
        // Waits for the first toast rather than a fixed time, because the refusal arrives from a
        // network thread.
        SignIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交失败请重试", ShadowToast.getTextOfLatestToast());
        // On failure the page does not finish, so the entered text stays there to be sent again.
        assertFalse(host.isFinishing());
        // an expiry dialog that an open screen shows for the ended session is answered, as the next expiry needs
        ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).map(dialog -> dialog.<View>findViewById(R.id.confirm))
                .filter(Objects::nonNull).findFirst().ifPresent(View::performClick);
    }
}
