/*
 * Exercises ImageViewbigActivity, the picture viewer, in three ways, starting the StandInServer in
 * each test. In the first, a list of file URIs with a start index fills one pager page per entry
 * and moves to that index. In another, only a second id is passed and the pages come from a server
 * reply. The second test writes a real PNG to the cache directory, waits until the viewer has
 * drawn it and then checks the toast that follows a save. The third test opens a resource id for
 * which no pictures come back, and saving then changes nothing.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.R;
import standin.StandInServer;

/** The picture viewer: a given list from the tapped picture on, or a document's page pictures from the server; a picture drawn and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class ImageViewbigTest {

    @Test
    public void pagesThroughGivenPicturesOrADocumentsPages() throws Exception {
        // The viewer's requests go to the StandInServer, and lastCall below reads the calls that
        // server records.
        StandInServer.start();
        ViewPager pager = started(ImageViewbigActivity.class, caller -> ImageViewbigActivity.startWithDocuments(caller,
                new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png")), 1)).findViewById(R.id.viewpager);
        // The page count is there as soon as the screen is set up. The current item is polled
        // instead, since the move to index 1 may only happen once the looper runs.
        assertEquals(3, pager.getAdapter().getCount());
        waitFor(() -> pager.getCurrentItem() == 1);

        // Here the first and last arguments are null and only "as9001" is given. The two pages
        // arrive with a server reply, so the count is polled rather than read once.
        ViewPager pages = started(ImageViewbigActivity.class, caller -> ImageViewbigActivity.start(caller, null, "as9001", null))
                .findViewById(R.id.viewpager);
        waitFor(() -> pages.getAdapter().getCount() == 2);
    }

    @Test
    public void drawsThePictureAndSavesIt() throws Exception {
        StandInServer.start();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vertex.png");
        // ImageIO writes a real 60×40 PNG, so the viewer has an actual file to decode.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        Activity viewer = started(ImageViewbigActivity.class, caller -> ImageViewbigActivity.startWithDocuments(caller,
                new ArrayList<>(Arrays.asList(picture.getPath())), 0));
        ImageView image = viewer.findViewById(R.id.imgbig);
        // The picture loads asynchronously, so the test waits until the ImageView holds a
        // BitmapDrawable.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        // Resetting the toasts means the check below can only pass on a toast shown by this save.
        ShadowToast.reset();
        tap(viewer.findViewById(R.id.btn_save));
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void savingAResourceThatHasNoPicturesDoesNothing() throws Exception {
        StandInServer.start();
        Activity viewer = started(ImageViewbigActivity.class, caller -> ImageViewbigActivity.start(caller, "r-none", null, null));
        // lastCall counts only the calls made since started opened this viewer. Waiting for this
        // GET means the resource has been requested before save is tapped.
        waitFor(() -> lastCall("GET", "/v1/resources/r-none") != null);
        tap(viewer.findViewById(R.id.btn_save)); // no picture to save: nothing happens
        // No pages were added, and the viewer stays open after the tap.
        assertEquals(0, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertFalse(viewer.isFinishing());
    }
}
