package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;


import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.R;
import standin.StandInServer;

/** The picture viewer: a given list from the tapped picture on, or a document's page pictures from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class ImageViewbigTest {

    @Test
    public void pagesThroughGivenPicturesOrADocumentsPages() throws Exception {
        StandInServer.start();
        ViewPager pager = started(ImageViewbigActivity.class, caller -> ImageViewbigActivity.startWithDocuments(caller,
                new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png")), 1)).findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        waitFor(() -> pager.getCurrentItem() == 1);

        ViewPager pages = started(ImageViewbigActivity.class, caller -> ImageViewbigActivity.start(caller, null, "as9001", null))
                .findViewById(R.id.viewpager);
        waitFor(() -> pages.getAdapter().getCount() == 2);
    }
}
