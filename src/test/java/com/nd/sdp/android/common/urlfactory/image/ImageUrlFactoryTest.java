/*
 * Checks the image URL builders in ImageUrlFactory and the width-to-size mapping in Utils.
 * Download and static URLs take their host and base path from the download base URL bound in
 * GlobalHttpConfig. That binding is global state, so each test that builds a fresh URL binds it
 * first. appendUpon starts from an existing URL instead of the bound one.
 */
package com.nd.sdp.android.common.urlfactory.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUrlFactoryTest {

    @Test
    public void downUrlUsesTheDownloadHostAndBucketsTheWidth() {
        GlobalHttpConfig.bindArgument(CsBaseManager.DOWNLOAD_BASEURL_KEY, "https://cs.sdp.example/v0.1/");
        // A requested width of 200 comes back as size=160, so size() rounds the width into a fixed
        // bucket rather than passing it through.
        Uri url = Uri.parse(ImageUrlFactory.downUrl().dentryId("d-1").size(200).ext("jpg").url());
        assertEquals("cs.sdp.example", url.getHost());
        assertEquals("d-1", url.getQueryParameter("dentryId"));
        assertEquals("160", url.getQueryParameter("size"));
        assertEquals("jpg", url.getQueryParameter("ext"));
    }

    @Test
    public void staticUrlHasASessionSegmentOnlyWhenASessionIsHeld() {
        GlobalHttpConfig.bindArgument(CsBaseManager.DOWNLOAD_BASEURL_KEY, "https://cs.sdp.example/v0.1/");
        // Without session() the path is base path plus "static" plus the given path. With
        // session("s-1") the session id sits between the base path and "static".
        assertEquals("/v0.1/static/demo/a.png",
                Uri.parse(ImageUrlFactory.staticUrl().path("/demo/a.png").size(200).url()).getPath());
        assertEquals("/v0.1/s-1/static/demo/a.png",
                Uri.parse(ImageUrlFactory.staticUrl().path("/demo/a.png").session("s-1").url()).getPath());
    }

    @Test
    public void appendUponReplacesSizeKeepsOtherParamsAndAddsExt() {
        // The source URL carries size=80 and x=1. size(1000) turns into 960, x=1 is kept, and
        // ext() with no argument adds ext=webp.
        String url = ImageUrlFactory.appendUpon("https://cs.sdp.example/v0.1/download?dentryId=d-2&size=80&x=1")
                .size(1000).ext().url();
        Uri uri = Uri.parse(url);
        assertEquals("960", uri.getQueryParameter("size"));
        assertEquals("1", uri.getQueryParameter("x"));
        assertEquals("webp", uri.getQueryParameter("ext"));
        // The replaced size must stay where the old one was, ahead of x, rather than being added
        // at the end.
        assertTrue(url.indexOf("size=") < url.indexOf("x="));
    }

    @Test
    public void widthBucketsAndMissingTarget() {
        // A width of 0 maps to the 640 bucket. Just under a boundary maps down: 119 gives 80 and
        // 639 gives 480.
        assertEquals(CsManager.CS_FILE_SIZE.SIZE_640, Utils.getSizeFromWidth(0));
        assertEquals(CsManager.CS_FILE_SIZE.SIZE_80, Utils.getSizeFromWidth(119));
        assertEquals(CsManager.CS_FILE_SIZE.SIZE_480, Utils.getSizeFromWidth(639));
        try {
            // Neither dentryId nor path was set, so url() must throw IllegalArgumentException
            // instead of returning a URL.
            ImageUrlFactory.downUrl().size(100).url();
            fail("url without dentry or path");
        } catch (IllegalArgumentException expected) {
        }
    }
}
