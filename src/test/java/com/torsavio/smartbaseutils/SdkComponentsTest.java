/*
 * Runs the app's platform helpers under Robolectric against real Android components. The file
 * provider serves a file written to the app's files folder, the device id is checked for form and
 * stability, the crash handler's error log is checked, and the connectivity receivers feed
 * ConnectivityMonitor. Each test sets up the state it reads, such as the provider's root cache it
 * clears or the active network it installs before broadcasting. A custom Build shadow stands in
 * for Android 10 and later, where getSerial is refused.
 */
package com.torsavio.smartbaseutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import com.nd.android.file.provider.NdFileProvider;
import com.nd.sdp.android.deviceid.DeviceInfoUtils;
import com.nd.smartcan.commons.util.helper.Tools;
import com.torsavio.smartbaseutils.app.CrashHandler;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityMonitor;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatus;
import com.torsavio.smartbaseutils.net.network.receiver.InternetConnectionChangeReceiver;
import com.torsavio.smartbaseutils.net.network.receiver.NetworkConnectionChangeReceiver;
import com.torsavio.smartbaseutils.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkComponentsTest {

    /**
     * Robolectric builds a fresh application for each test, so this context belongs to the test
     * now running.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileProviderServesAppFilesToOpenIntents() throws Exception {
        // FileProvider keeps each authority's roots for the process: drop those of an earlier test's data dir
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        File file = new File(context.getFilesDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("第一章".getBytes("UTF-8"));
        out.close();
        // The returned URI is expected to carry the authority under which the provider is
        // registered, which is checked next.
        Uri uri = NdFileProvider.getProviderUriForFile(context, file);
        assertEquals("content", uri.getScheme());
        assertEquals("cn.edu.pellazo.aicfe.goots.file.fileprovider", uri.getAuthority());
        // Only the action of the open intent is checked, not its data or its MIME type.
        Intent open = Tools.getOpenFileIntent(context, file);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The query goes through the provider itself, which answers with the name and size of the
        // file that the URI maps to.
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("notes.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // The size is the UTF-8 byte count written above: three Chinese characters at three bytes
        // each, so 9.
        assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        c.close();
    }

    @Test
    public void deviceIdIsStableMd5AndFeedsTools() {
        String id = DeviceInfoUtils.getDeviceId(context);
        // The id must be 32 upper-case hex digits, the length of an MD5 digest printed in hex, and
        // the id itself serves as the failure message.
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        // A second call must return the same id, so the id stays the same between calls.
        assertEquals(id, DeviceInfoUtils.getDeviceId(context));
        Tools.init(context);
        // Tools is initialised with the context before its phone-id lookup is asked for a
        // non-empty value.
        assertTrue(Tools.getPhoneIMEIorESN(context).length() > 0);
    }

    /** Android 10 and later: getSerial refuses an ordinary app even with READ_PHONE_STATE granted. */
    @Implements(Build.class)
    public static class SerialRefusedBuild extends ShadowBuild {
        @Implementation
        protected static String getSerial() {
            // Any test using this shadow sees getSerial fail as it does for an ordinary app, even
            // one that holds the permission.
            throw new SecurityException("The user does not meet the requirements to access device identifiers.");
        }
    }

    @Test
    @Config(shadows = SerialRefusedBuild.class)
    public void deviceIdIsMadeWhenTheSerialIsRefused() {
        // Because the permission is granted, the only refusal left for the lookup is the exception
        // thrown by the shadowed getSerial.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String id = DeviceInfoUtils.getDeviceId(context);
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        // Tools reports Build.SERIAL as the SIM serial here instead of failing on the refused
        // getSerial.
        assertEquals(Build.SERIAL, Tools.getPhoneSimSerialNumber(context));
    }

    @Test
    public void crashHandlerWritesTheErrorLogBeforeTheHook() {
        // A one-element array lets the anonymous subclass set a flag that the test reads after the
        // call.
        final boolean[] hooked = new boolean[1];
        CrashHandler handler = new CrashHandler(context) {
            @Override
            public void onCrashed() {
                hooked[0] = true;
                // Stops uncaughtException before it ends the process.
                throw new IllegalStateException("stop here");
            }
        };
        // The log must already exist by the time onCrashed runs, because the exception the hook
        // throws stops uncaughtException from going any further.
        handler.uncaughtException(Thread.currentThread(), new IllegalArgumentException("bad page index"));
        assertTrue(hooked[0]);
        File[] logs = StorageUtils.getSubDirectory(context, "/errorLog").listFiles();
        // The single crash above is expected to leave exactly one non-empty .log file in the
        // errorLog folder.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith(".log"));
        assertTrue(logs[0].length() > 0);
    }

    @Test
    public void receiversTrackConnectivityAndInternetOnlyOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is installed as the active network, which the receiver reads
        // from the ConnectivityManager when the broadcast arrives.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        new NetworkConnectionChangeReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A new ConnectivityMonitor still sees the status, so the receivers keep it in a place
        // that every monitor reads.
        assertEquals(ConnectivityStatus.MOBILE_CONNECTED, new ConnectivityMonitor().getStatus());

        Intent internet = new Intent("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED")
                .putExtra("networkevents.intent.extra.CONNECTED_TO_INTERNET", true);
        new InternetConnectionChangeReceiver().onReceive(context, internet);
        // Even when the internet is reachable, a mobile network stays at MOBILE_CONNECTED, because
        // the internet state is reported only on Wi-Fi.
        assertEquals(ConnectivityStatus.MOBILE_CONNECTED, new ConnectivityMonitor().getStatus());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi is recorded first; sending the same internet event again then gives
        // WIFI_CONNECTED_HAS_INTERNET.
        new NetworkConnectionChangeReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        new InternetConnectionChangeReceiver().onReceive(context, internet);
        assertEquals(ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET, new ConnectivityMonitor().getStatus());
    }
}
