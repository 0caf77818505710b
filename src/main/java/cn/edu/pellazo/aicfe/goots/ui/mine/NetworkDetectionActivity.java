/*
 * Runs a one-shot check screen with three permission rows and one ping row per server host, and
 * loops a radar animation until all six checks report. initData builds the rows, the host list and
 * both handlers, and initViews binds the adapters and starts the radar. checkPermissions then
 * fills the permission rows at once, and startPingTests pings each host on its own thread and
 * posts each result to pingHandler. Each finished check increments checkedCount and folds its
 * outcome into resultState. When the count reaches six, showResult stops the radar and shows a
 * pass, warning or no-permission panel.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.permissionx.guolindev.PermissionX;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.DetectionAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.Detection;
import cn.edu.pellazo.aicfe.goots.bean.PingNetEntity;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.utils.PingUtil;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.RadarView;

import java.util.ArrayList;
import java.util.List;

public class NetworkDetectionActivity extends BaseSwipeBackActivity implements View.OnClickListener {



    /**
     * Drives the animation: each message's what is the next progress value, and handling it
     * schedules the following step.
     */
    private Handler radarHandler;
    /**
     * Created on the main thread, so row updates, counting and showResult run there one at a time,
     * never concurrently with each other.
     */
    private Handler pingHandler;
    private ImageView iv_back;
    /**
     * Counts finished checks, three permission checks plus one per ping result, so six means the
     * run is complete.
     */
    private int checkedCount = 0;
    /**
     * A missing permission records RESULT_NO_PERMISSION, and showResult maps that state to the
     * no-permission message. RESULT_NONE at the end means every check passed.
     */
    private int RESULT_NO_PERMISSION = 0;
    private int RESULT_WARNING = 1;
    private int RESULT_NONE = 2;
    /**
     * Starts at RESULT_NONE and changes only through updateResultState, so during a run it can
     * only get worse.
     */
    private int resultState=RESULT_NONE;
    private RelativeLayout rl_detection;
    private LinearLayout ll_no;
    private LinearLayout ll_ok;
    private TextView tv_no;
    private RadarView radarView;

    private RecyclerView rv_permission;
    private RecyclerView rv_network;

    private DetectionAdapter adapterPermission;
    private DetectionAdapter adapterNetwork;


    private List<Detection> permissionRows;
    private List<Detection> networkRows;
    private List<String> hosts;
    private String[] permissionTitles;
    private String[] networkTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_detection);
        initData();
        initViews();
        checkPermissions();
        startPingTests();
    }


    @SuppressLint("HandlerLeak")
    private void initData() {
        permissionRows = new ArrayList<>();
        networkRows = new ArrayList<>();
        hosts = new ArrayList<>();
        String hssApi = ServerUrls.local(ServerUrls.hssApiUrl);
        hssApi = hssApi.substring(hssApi.indexOf("//") + 2);
        hssApi = hssApi.substring(0, hssApi.indexOf("/"));
        GootsLog.logErrorMessage("hssApi:" + hssApi);
        String fepApi = ServerUrls.local(ServerUrls.apiUrlAlt);
        fepApi = fepApi.substring(fepApi.indexOf("//") + 2);
        fepApi = fepApi.substring(0, fepApi.indexOf("/"));
        GootsLog.logErrorMessage("fepApi:" + fepApi);
        String neteaseApi = ServerUrls.local("https://api.netease.im/");
        neteaseApi = neteaseApi.substring(neteaseApi.indexOf("//") + 2);
        neteaseApi = neteaseApi.substring(0, neteaseApi.indexOf("/"));
        GootsLog.logErrorMessage("neteaseApi:" + neteaseApi);
        // Order matters: hosts index i pairs with networkTitles[i], and the ping handler finds a
        // row through the host's index in this list.
        hosts.add(hssApi);
        hosts.add(fepApi);
        hosts.add(neteaseApi);
        permissionTitles = getResources().getStringArray(R.array.detection_permission);
        networkTitles = getResources().getStringArray(R.array.detection_network);
        // Each permission row starts with the generic in-progress text until checkPermissions
        // overwrites it.
        for (String title : permissionTitles) {
            Detection detection = new Detection();
            detection.setContent(title);
            detection.setResult(getResources().getString(R.string.detection));
            permissionRows.add(detection);
        }
        // networkTitles must not be longer than hosts, which has three entries, or hosts.get(i)
        // throws.
        for (int i = 0; i < networkTitles.length; i++) {
            Detection detection = new Detection();
            String ip = hosts.get(i);
            detection.setIp(ip);
            detection.setContent(networkTitles[i]);
            detection.setResult(getResources().getString(R.string.detection));
            networkRows.add(detection);
        }
        pingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 2222 is the code startPingTests puts on every result message; any other code is
                // ignored.
                if (msg.what == 2222) {
                    try {
                        Detection detection = (Detection) msg.obj;
                        // A null ping time counts as unreachable and raises a warning.
                        if (detection.getSpeed() == null) {
                            networkRows.get(hosts.indexOf(detection.getIp())).setSpeed("0ms");
                            networkRows.get(hosts.indexOf(detection.getIp())).setResult(getResources().getString(R.string.detection_no_net));
                            updateResultState(RESULT_WARNING);
                        } else {
                            // E.g. "35" parses to 35.0, shows as "35.0ms" and rates good (over 20,
                            // at most 50). Zero or anything over 100 also raises a warning, and
                            // unparsable text jumps to the catch block.
                            double speed = Double.parseDouble(detection.getSpeed());
                            networkRows.get(hosts.indexOf(detection.getIp())).setSpeed(speed + "ms");
                            if (speed == 0) {
                                networkRows.get(hosts.indexOf(detection.getIp())).setSpeed("0ms");
                                networkRows.get(hosts.indexOf(detection.getIp())).setResult(getResources().getString(R.string.detection_no_net));
                                updateResultState(RESULT_WARNING);
                            } else if (speed <= 20) {
                                networkRows.get(hosts.indexOf(detection.getIp())).setResult(getResources().getString(R.string.detection_excellent));
                            } else if (speed <= 50) {
                                networkRows.get(hosts.indexOf(detection.getIp())).setResult(getResources().getString(R.string.detection_good));
                            } else if (speed <= 100) {
                                networkRows.get(hosts.indexOf(detection.getIp())).setResult(getResources().getString(R.string.detection_not_good));
                            } else {
                                networkRows.get(hosts.indexOf(detection.getIp())).setResult(getResources().getString(R.string.detection_bad));
                                updateResultState(RESULT_WARNING);
                            }
                        }
                        adapterNetwork.notifyDataSetChanged();
                        checkedCount++;
                        // Three permission checks plus three hosts.
                        if (checkedCount == 3 + 3) {
                            showResult();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Detection detection = (Detection) msg.obj;

                        networkRows.get(hosts.indexOf(detection.getIp())).setSpeed("0ms");
                        networkRows.get(hosts.indexOf(detection.getIp())).setResult(getResources().getString(R.string.detection_no_net));
                        updateResultState(RESULT_WARNING);
                        adapterNetwork.notifyDataSetChanged();
                        checkedCount++;
                        if (checkedCount == 3 + 3) {
                            showResult();
                        }
                    }
                }
            }
        };
        radarHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message code doubles as the progress value.
                radarView.setProgress(msg.what);
                advanceRadar(msg.what);
            }
        };

    }


    private void initViews() {
        rl_detection = findViewById(R.id.rl_detection);
        // On KitKat and later the top padding equals the status bar height, so content sits below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rl_detection.setPadding(DensityUtils.dp2px(15.0F), ViewUtils2.getStatusBarHeight(NetworkDetectionActivity.this), DensityUtils.dp2px(15.0F), DensityUtils.dp2px(20.0F));
        }
        ll_no = findViewById(R.id.ll_no);
        ll_ok = findViewById(R.id.ll_ok);
        tv_no = findViewById(R.id.tv_no);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        radarView = findViewById(R.id.radar_view);
        rv_permission = findViewById(R.id.rv_permission);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rv_permission.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_permission.setLayoutManager(layoutManager);
        adapterPermission = new DetectionAdapter(permissionRows, this);
        rv_permission.setAdapter(adapterPermission);

        rv_network = findViewById(R.id.rv_network);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(rv_network.getContext());
        layoutManager2.setOrientation(RecyclerView.VERTICAL);
        rv_network.setLayoutManager(layoutManager2);
        adapterNetwork = new DetectionAdapter(networkRows, this);
        rv_network.setAdapter(adapterNetwork);
        // Must run after initData, which creates radarHandler.
        advanceRadar(0);
    }

    // Progress runs 0..100 and wraps around, one step every 50ms
    private void advanceRadar(int progress) {
        int progressNew = 0;
        if (progress < 100) {
            progressNew = ++progress;
        }
        radarHandler.sendEmptyMessageDelayed(progressNew, 50);
    }

    /**
     * A missing permission (RESULT_NO_PERMISSION) always wins, and a warning only replaces RESULT_NONE.
     * So a later network warning never hides a permission problem. Passing RESULT_NONE does
     * nothing.
     */
    private void updateResultState(int newState) {
        if (newState == RESULT_NO_PERMISSION) {
            resultState=RESULT_NO_PERMISSION;
        } else if (newState == RESULT_WARNING) {
            if (resultState == RESULT_NONE) {
                resultState=RESULT_WARNING;
            }
        }
    }

    private void checkPermissions() {
        // Row i gets the result of check i: 0 camera, 1 audio recording, 2 storage, so the
        // permission title array needs at least three entries in that order.
        for (int i = 0; i < 3; i++) {
            checkedCount++;
            switch (i) {
                case 0:
                    boolean isCameraGrant = PermissionX.isGranted(this, Manifest.permission.CAMERA);
                    permissionRows.get(i).setResult(isCameraGrant ? getResources().getString(R.string.detection_open) : getResources().getString(R.string.detection_close));
                    if (!isCameraGrant) {
                        updateResultState(RESULT_NO_PERMISSION);
                    }
                    break;
                case 1:
                    boolean isRecordGranted = PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO);

                    permissionRows.get(i).setResult(isRecordGranted ? getResources().getString(R.string.detection_open) : getResources().getString(R.string.detection_close));
                    if (!isRecordGranted) {
                        updateResultState(RESULT_NO_PERMISSION);
                    }
                    break;
                case 2:
                    // Storage counts as granted only when both read and write are granted.
                    boolean isStorageGranted = PermissionX.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionX.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionRows.get(i).setResult(isStorageGranted ? getResources().getString(R.string.detection_open) : getResources().getString(R.string.detection_close));
                    if (!isStorageGranted) {
                        updateResultState(RESULT_NO_PERMISSION);
                    }
                    break;
            }
            // Only reaches six here if all ping results were already counted.
            if (checkedCount == 3 + 3) {
                showResult();
            }
        }
    }

    /**
     * One thread per host. Results arrive in any order, so the handler locates each row by
     * matching the reported ip against hosts, and that ip must equal one of the host strings.
     */
    private void startPingTests() {
        for (String host : hosts) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PingNetEntity data = new PingNetEntity(host, 3, 5, new StringBuffer());
                    PingUtil.ping(data);
                    Detection client = new Detection();
                    client.setIp(data.getIp());
                    client.setSpeed(data.getPingTime());
                    Message msg = new Message();
                    msg.obj = client;
                    msg.what = 2222;
                    // Hands the result to the main thread, where the rows and views are updated.
                    pingHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    private void showResult() {
        // Stops the radar loop; without this advanceRadar keeps rescheduling itself.
        radarHandler.removeCallbacksAndMessages(null);
        radarView.setProgress(0);
        // RESULT_NONE shows the OK panel. A warning shows the failure panel with its layout text,
        // and a missing permission swaps in the no-permission message.
        if (resultState == RESULT_NONE) {
            radarView.setVisibility(View.GONE);
            ll_ok.setVisibility(View.VISIBLE);
        } else if (resultState == RESULT_WARNING) {
            radarView.setVisibility(View.GONE);
            ll_no.setVisibility(View.VISIBLE);
            rl_detection.setBackgroundResource(R.drawable.shape_warning);
        } else {
            radarView.setVisibility(View.GONE);
            ll_no.setVisibility(View.VISIBLE);
            tv_no.setText(R.string.detection_no_permission);
            rl_detection.setBackgroundResource(R.drawable.shape_warning);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending radar steps and undelivered ping results, so neither touches views after
        // destruction.
        radarHandler.removeCallbacksAndMessages(null);
        pingHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; it leaves the screen.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

}
