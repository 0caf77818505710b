/*
 * Holds the SDP app id and service base URLs and wires the SDK up at startup. init must be given
 * the Application; it builds an AppDelegate, registers a handler that adds the sdp-app-id header
 * to outgoing requests, starts exception reporting and uploading, then configures the UC account
 * SDK. The public getters pass each URL through ServerUrls.local before returning it.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Application;
import android.text.TextUtils;

import com.nd.android.exception.ExceptionReporter;
import com.nd.android.exception.ExceptionUploader;
import com.nd.apm.utils.RxSchedulers;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.BeforeSendHandler;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.frame.AppDelegate;
import com.nd.uc.account.NdUc;

import cn.edu.pellazo.aicfe.goots.net.ServerUrls;

public class SdpConfig {

    /**
     * This value is sent as the sdp-app-id request header and passed as the UC account app id.
     */
    private static String sdpAppId = "YOUR_SDP_APP_ID";
    /**
     * TextUtils.equals("release", "release") is always true, so these fields and the four below
     * always hold the first URL. The getters hand them through ServerUrls.local, so a set
     * goots.server leads them to that server.
     */
    private static String ucBaseUrl = TextUtils.equals("release", "release") ? "https://uc-aq.sdp.101.com" : "https://uc-aq.beta.101.com/";
    private static String ucGatewayUrl =TextUtils.equals("release", "release") ? "https://uc-gateway.101.com/v1.1/": "https://uc-gateway.beta.101.com/v1.1/" ;
    private static final String fepWebUrl = TextUtils.equals("release","release") ? "https://fep-web.sdp.101.com":"http://fep-web.beta.web.sdp.101.com";
    private static final String downloadUrl= TextUtils.equals("release","release")? "https://cdncs.101.com/v0.1/download?dentryId=" :"https://betacs.101.com/v0.1/download?dentryId=";
    /** The content service's static files (a "CS:" path is appended to it). */
    private static final String baseUrl = TextUtils.equals("release", "release") ? "https://cdncs.101.com/v0.1/static/" : "https://betacs.101.com/v0.1/static/";

    public static String getSdpAppId() {

        return sdpAppId;
    }

    public static String getFepWebUrl() {

        return ServerUrls.local(fepWebUrl);
    }

    public static String getUcBaseUrl() {

        return ServerUrls.local(ucBaseUrl);
    }

    public static String getDownloadUrl() {

        return ServerUrls.local(downloadUrl);
    }

    public static String getBaseUrl() {
        return ServerUrls.local(baseUrl);
    }

    /**
     * Registered in initAppDelegate. It reads sdpAppId when each request is sent, not when the
     * handler is created.
     */
    private static BeforeSendHandler appIdHeaderHandler = new BeforeSendHandler() {
        @Override
        public void handle(IRequestDelegate delegate) throws ResourceException {
            delegate.setRequestHead("sdp-app-id", sdpAppId);
        }
    };

    /**
     * Steps run in a fixed order: AppDelegate and the header handler, then the reporter, then the
     * uploader on a single-thread executor, and last the UC account setup.
     */
    public static void init(Application application) {
        initAppDelegate(application);
        ExceptionReporter.init(application, "https://qc-report-collection.example");
        ExceptionUploader.startUploadService(RxSchedulers.getSingleExecutorService());
        initUcAccount(application);
    }

    private static void initAppDelegate(Application application) {
        new AppDelegate(application, false);
        SecurityDelegate.getInstance().addBeforeSendHandler(appIdHeaderHandler);
    }

    private static void initUcAccount(Application application) {
        // The UC gateway URL has no getter and is used only here, routed through ServerUrls.local
        // like the others, with account type "org".
        NdUc.buildConfiguration()
                .withAppId(sdpAppId)
                .withAccountType("org")
                .withBaseUrl(ServerUrls.local(ucGatewayUrl))
                .withContext(application).build().init();
    }
}
