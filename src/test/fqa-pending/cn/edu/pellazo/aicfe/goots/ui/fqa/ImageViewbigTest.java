package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import cn.edu.pellazo.aicfe.goots.R;
import standin.StandInServer;

/** The picture viewer: a given list from the tapped picture on, or a document's page pictures from the server. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewbigTest {

    @Test
    public void pagesThroughGivenPicturesOrADocumentsPages() throws Exception {
        StandInServer.start();
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ImageViewbigActivity.class)
                .putExtra("document", new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png")))
                .putExtra("index", 1);
        ViewPager pager = Robolectric.buildActivity(ImageViewbigActivity.class, list).setup().get().findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        waitFor(() -> pager.getCurrentItem() == 1);

        Intent document = new Intent(RuntimeEnvironment.getApplication(), ImageViewbigActivity.class)
                .putExtra("asset_id", "as9001");
        ViewPager pages = Robolectric.buildActivity(ImageViewbigActivity.class, document).setup().get().findViewById(R.id.viewpager);
        waitFor(() -> pages.getAdapter().getCount() == 2);
    }
}
