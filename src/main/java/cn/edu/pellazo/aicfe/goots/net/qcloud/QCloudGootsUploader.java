/*
 * Uploads a local file to object storage in three asynchronous stages, each chained through a
 * private callback. The first stage, run only while no credentials are held, fetches an access id
 * and key and builds a credential provider and storage service from them. The second asks the
 * backend for a bucket and object key for the file's name. The third starts a transfer and
 * forwards progress, success or failure to the caller's UploadCallback. The singleton keeps the
 * credentials, service, usage string and application context between calls, so later uploads skip
 * the first stage.
 */
package cn.edu.pellazo.aicfe.goots.net.qcloud;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.InitiateMultipartUpload;
import com.tencent.cos.xml.transfer.COSXMLTask;
import com.tencent.cos.xml.transfer.InitMultipleUploadListener;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds one storage client for the whole process, built lazily on the first upload and then shared
 * by every later upload.
 */
public class QCloudGootsUploader {
    /**
     * An empty secretId or secretKey, like a null credentialProvider, is what upload treats as
     * "not yet authenticated".
     */
    String secretId = "";
    String secretKey = "";

    /**
     * Fixed region; initCosService passes it to the service config, so every upload goes to this
     * region.
     */
    String region = "ap-beijing";
    private CosXmlSimpleService cosService;
    private QCloudCredentialProvider credentialProvider;
    /**
     * Sent as the "usage" parameter of every config request. It keeps the last non-empty value
     * passed to upload, so a later call with an empty usage reuses that value instead of returning
     * to "upload".
     */
    String usage = "upload";

    /**
     * Set by upload before requestAuth runs, because the auth response handler builds the storage
     * service from it rather than from a parameter.
     */
    private Context appContext;
    /**
     * Created eagerly, so the null check in getInstance only matters if the field is ever cleared.
     */
    private static QCloudGootsUploader instance = new QCloudGootsUploader();

    /**
     * Locks on the class, so concurrent first callers still see one instance.
     */
    public static QCloudGootsUploader getInstance() {
        synchronized (QCloudGootsUploader.class) {
            if (instance == null) {
                instance = new QCloudGootsUploader();
            }
            return instance;
        }
    }

    /**
     * onSuccess receives the server config with its path already set to the local file. onError
     * may come from the auth, config or transfer stage.
     */
    public interface UploadCallback {
        void onSuccess(QCloudGootsConfigResult configResult, String path);

        void onProgress(String path, long progress, long max);

        void onError(String msg);
    }

    /**
     * Private bridge from requestUploadConfig to upload: on success it hands the server config to
     * uploadFile, on failure it passes the message to the caller.
     */
    private interface ConfigCallback {

        void onConfigLoaded(QCloudGootsConfigResult config);

        void onError(String msg);
    }

    private interface AuthCallback {
        void onComplete();
        void onError(String message);
    }

    /**
     * Fetches the access id and key with the stored login parameters plus user_id, stores them,
     * then builds the credential provider and the service. It reports onComplete only after all of
     * that has succeeded, so the retried upload passes its credential check.
     */
    private void requestAuth(final AuthCallback callback) {
        Map<String, String> authParams = AppPreferences.getInstance().getLoginParams();
        authParams.put("user_id", AppPreferences.getInstance().getUserId());
        ApiClient.createService(LessonConferenceApi.class).getCloudIdConf(authParams)
                .enqueue(new Callback<QCloudAuthResponse>() {
                    @Override
                    public void onFailure(Call<QCloudAuthResponse> call, Throwable t) {
                        GootsLog.logErrorTag("QCloudGootsUtils", "getOssConfig onResponse onFailure cause:" + t.getMessage());
                        if (callback != null) {
                            callback.onError("获取配置信息失败，请重试。");
                        }
                    }

                    @Override
                    public void onResponse(Call<QCloudAuthResponse> call, Response<QCloudAuthResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            GootsLog.logErrorWithLocation("QCloudGootsUtils", "getOssConfig onResponse:", String.valueOf(response.code()));
                            QCloudAuthResponse authResponse = response.body();
                            // If either value is empty, the stored credentials are left unchanged,
                            // so the next upload asks for them again.
                            if (TextUtils.isEmpty(authResponse.getAccessId()) || TextUtils.isEmpty(authResponse.getAccessKey())) {
                                if (callback != null) {
                                    callback.onError("获取配置信息失败，请重试。");
                                }
                                return;
                            }

                            secretId = authResponse.getAccessId();
                            // 长度超过32时只取第32位之后的部分
                            if (authResponse.getAccessKey().length()>32){
                                secretKey = authResponse.getAccessKey().substring(32);
                            }else{
                                secretKey = authResponse.getAccessKey();
                            }
                            // The credential provider must exist before the service is built,
                            // because initCosService hands it to the service constructor.
                            initCredentials();
                            initCosService(appContext);

                            // Reached only with secretId, secretKey and credentialProvider all
                            // set, which stops the retried upload from asking for credentials
                            // again.
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                        else
                        {
                            // Covers both an HTTP error status and an empty body, with the same
                            // message as a network failure.
                            if (callback != null) {
                                callback.onError("获取配置信息失败，请重试。");
                            }
                        }
                    }
                });
    }

    /**
     * Replaces any earlier service; it always uses HTTPS and the fixed region, and it signs with
     * whichever provider is current.
     */
    private void initCosService(Context context) {
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true)
                .builder();
        cosService = new CosXmlSimpleService(context, serviceConfig, credentialProvider);
    }

    /**
     * Builds the provider from the stored pair with a duration argument of 300. Nothing in this
     * class rebuilds it later, because upload only re-authenticates while the fields are empty or
     * null.
     */
    private void initCredentials() {
        credentialProvider = new ShortTimeCredentialProvider(secretId, secretKey, 300);
    }

    /**
     * Sends the file name and the current usage to the backend and returns the parsed config, or a
     * generic error message when the request fails or the reply has no body.
     */
    private void requestUploadConfig(String path, final ConfigCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("file", path);
        params.put("usage", usage);

        ApiClient.createGootsService(GootsApi.class).getCloudSignatureInfo(params)
                .enqueue(new Callback<QCloudGootsConfigResult>() {
                    @Override
                    public void onFailure(Call<QCloudGootsConfigResult> call, Throwable t) {
                        GootsLog.logErrorTag("QCloudGootsUtils", "getOssConfig onResponse onFailure cause:" + t.getMessage());
                        if (callback != null) {
                            callback.onError("获取配置信息失败，请重试。");
                        }
                    }

                    @Override
                    public void onResponse(Call<QCloudGootsConfigResult> call, Response<QCloudGootsConfigResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            GootsLog.logErrorWithLocation("QCloudGootsUtils", "getOssConfig onResponse:", String.valueOf(response.code()));
                            if (callback != null) {
                                callback.onConfigLoaded(response.body());
                            }
                        } else {
                            if (callback != null) {
                                callback.onError("获取配置信息失败，请重试。");
                            }
                        }
                    }
                });
    }

    /**
     * Starts one transfer from the local path to the bucket and key named in the server config.
     * Progress, success and failure all go to the caller's callback. The multipart-init and state
     * listeners only log.
     */
    private void uploadFile(final QCloudGootsConfigResult config, final String path, final UploadCallback callback) {
        // Example: a 5 MiB file is above the 2 MiB (2097152-byte) threshold, so it is sent in 1
        // MiB slices, which makes five parts; a 1 MiB file goes up in a single request.
        TransferConfig transferConfig = new TransferConfig.Builder()
                .setDivisionForUpload(2 * 1024 * 1024)  // 设置启用分块上传的文件大小界限，和分块上传的分块大小。即对于大于此界限的文件进行分块上传，对于小于此值的对象则直接上传
                .setSliceSizeForUpload(1024 * 1024)  // 设置分块上传时的分块大小
                .setForceSimpleUpload(false)  // 强制使用简单上传，适用强制对小于分块界限的对象分块上传的场景
                .build();

        // A new TransferManager is made per upload, but they all use the shared cosService built
        // during authentication.
        TransferManager transferManager = new TransferManager(cosService, transferConfig);
        // The path is set before validation, so the config object holds the local path even when
        // the address check below fails.
        config.setPath(path);
        String cosPath = config.getKey();
        String bucket = config.getBucket();
        // Without a bucket and object key there is nowhere to upload to, so the caller gets an
        // address error and no task is created.
        if (TextUtils.isEmpty(cosPath) || TextUtils.isEmpty(bucket)) {
            if (callback != null) {
                callback.onError("上传文件地址有误，请重新上传。");
            }
            return;
        }

        COSXMLTask cosxmlTask = transferManager.upload(bucket, cosPath, path, null);

        cosxmlTask.setInitMultipleUploadListener(new InitMultipleUploadListener() {
            @Override
            public void onSuccess(InitiateMultipartUpload result) {
                String uploadId = result.uploadId;
                GootsLog.logErrorWithLocation("QCloudGootsUtils", "InitMultipleUploadListener onSuccess", JsonUtils2.toJson(result));
            }
        });

        // Progress is passed on with the local path, so a caller running several uploads can tell
        // which file it belongs to.
        cosxmlTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                GootsLog.logErrorTag("QCloudGootsUtils", "CosXmlProgressListener onProgress upload progress: " + progress + " " + max);
                if (callback != null) {
                    callback.onProgress(path, progress, max);
                }
            }
        });

        cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                GootsLog.logErrorWithLocation("QCloudGootsUtils", "CosXmlResultListener onSuccess", JsonUtils2.toJson(cosXmlResult));
                if (callback != null) {
                    // Returns the same config object whose path was set above, together with the
                    // local path.
                    callback.onSuccess(config, path);
                }
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException,
                               @Nullable CosXmlServiceException qCloudServiceException) {
                // Prints the client-side exception when there is one, otherwise the service-side
                // one. Either way the caller only receives the generic failure message.
                if (clientException != null) {
                    clientException.printStackTrace();
                } else {
                    qCloudServiceException.printStackTrace();
                }
                GootsLog.logErrorTag("QCloudGootsUtils", "CosXmlResultListener onFail");
                if (callback != null) {
                    callback.onError("上传失败");
                }
            }
        });

        cosxmlTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
                GootsLog.logErrorWithLocation("QCloudGootsUtils", "TransferStateListener onStateChanged", JsonUtils2.toJson(state));
            }
        });
    }

    /**
     * Entry point. It stores the application context, updates usage, and authenticates first when
     * no credentials are held. Otherwise it goes straight to the config request and then the
     * transfer; every result arrives through the callback.
     */
    public void upload(Context context, String path, String usage, UploadCallback callback) {
        // The application context is kept rather than the given one, so a finished Activity is not
        // held by the singleton.
        appContext = context.getApplicationContext();

        if (!TextUtils.isEmpty(usage)) {
            this.usage = usage;
        }
        // The credentials are kept for the life of the singleton, so this branch usually runs only
        // on the first upload or after a failed authentication.
        if (TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey) || credentialProvider == null) {
            requestAuth(new AuthCallback() {
                @Override
                public void onComplete() {
                    // Re-enters upload once. After a successful authentication all three checked
                    // fields are set, so the second pass goes to the config request instead of
                    // looping.
                    upload(context, path, usage, callback);
                }

                @Override
                public void onError(String message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }
            });

            return;
        }

        // The config request is sent with FileUtils.getFileName(path), while the transfer uses the
        // full local path.
        requestUploadConfig(FileUtils.getFileName(path), new ConfigCallback() {
            @Override
            public void onConfigLoaded(QCloudGootsConfigResult config) {
                uploadFile(config, path, callback);
            }

            @Override
            public void onError(String message) {
                GootsLog.logErrorMessage(message);
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        return;
    }
}
