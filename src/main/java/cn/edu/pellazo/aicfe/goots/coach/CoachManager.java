/*
 * Runs one one-to-one coaching call by building a CallView, a ChatController and a DrawingData
 * that share the context and root view, then routing the view's CoachAction callbacks to them.
 * startCall stamps the answer time, creates the server-side conference record with retries, and
 * hooks RTC volume and network-quality callbacks. A main-looper Handler carries all delayed work
 * through codes 101–106: the finish paths, a deferred conference creation, a connect failure, and
 * the photo upload with its retry. bindTeacher has to run before startCall, because teacherId
 * feeds the conference request and the speaker matching. release detaches the RTC callback,
 * dismisses every dialog and drops pending handler messages.
 */
package cn.edu.pellazo.aicfe.goots.coach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.NewConferenceBean;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.bean.UploadUtils;
import cn.edu.pellazo.aicfe.goots.crop.TakePhotoActivity;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.listener.CoachAction;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudUploader;
import cn.edu.pellazo.aicfe.goots.rtc.RtcStatsListener;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.utils.AVChatSoundPlayer;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCVideoCall;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackExTemp;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackProxyMgr;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoachManager implements  CoachAction{

    /**
     * The three collaborators are created once in the constructor and live until release.
     */
    private CallView callView;
    private ChatController chatController;
    private DrawingData drawingData;

    /**
     * Kept for the conference's subject field and passed to the evaluation page; it may be null.
     */
    private GuideTeacherInfo guideTeacher;
    private String teacherId;
    /**
     * Zero until startCall stamps it; hangup treats a nonzero value as "the call was answered".
     */
    private long answerTime=0;
    /**
     * Stamped at construction and sent as calling_time, so it marks when this screen began
     * calling.
     */
    private long callStartTime=0;
    private boolean isAppointment=false;

    //关闭确认对话框
    private Dialog hangupConfirmDialog;
    //结束辅导确认对话框
    private Dialog endGuideDialog;
    //网络中断对话框
    private Dialog networkDialog;
    //保存conference数据的标志位
    private boolean isSaving=false;
    /**
     * Set only by a fully successful createConference response; hangup needs it to route to the
     * evaluation page.
     */
    private boolean conferenceCreated =false;//是否创建了conference
    /**
     * Created lazily on the first upload and reused; release nulls it.
     */
    private LoadingDialog uploadDialog;
    /**
     * May be null; every use is guarded.
     */
    private CoachListener listener;
    private Context context;

    /**
     * Built with the no-arg constructor, so it runs on the looper of the thread that constructs
     * this manager, and every delayed step below runs there in order.
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler handler=new android.os.Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Normal end: the duration is measured from the answer to now. For example, an
                // answer at 10:00:00.000 and this message at 10:05:30.500 gives 330500 ms
                // reported, and 330 seconds (truncated) saved under the drawing id.
                case 101:{
                    long duration = System.currentTimeMillis() - answerTime;
                    reportCallLength(duration);
                    AppPreferences.getInstance().saveInt(drawingData.getDrawingId(), (int)(duration / 1000L));
                    //跳转到评价页面
                    EvaluateWebActivity.startGuideTeacherEvaluate(context, drawingData.getDrawingId(), guideTeacher);
                    if(listener !=null){
                        listener.onFinish();
                    }
                    break;
                }
                // Finish without evaluation, used when the call was not answered, no conference
                // exists, or the result was nonzero.
                case 102:{
                    if(listener !=null){
                        listener.onFinish();
                    }
                    break;
                }
                // The obj was boxed from a long in createConferenceWhenReady, so the cast unboxes
                // it back.
                case 103:{
                    long channelId = (long) msg.obj;
                    createConference(channelId);
                    break;
                }
                // Posted by onConnectFailed; the nonzero result makes hangup take the 102 path,
                // never evaluation.
                case 104:{
                    ToastHelper.showToastText("创建辅导失败");
                    hangup(1);
                    break;
                }
                // 105 is the first upload attempt with retry allowed; its failure posts 106, whose
                // attempt has retry off, so a photo is tried at most twice.
                case 105:{
                    String path = (String) msg.obj;
                    uploadImage(path, true);
                    break;
                }
                case 106: {
                    String path = (String) msg.obj;
                    uploadImage(path, false);
                    break;
                }
            }

        }
    };
    /**
     * Registered in startCall and removed in release, so volume updates only arrive during a call.
     */
    private NERtcCallbackExTemp rtcCallback = new NERtcCallbackExTemp(){
        @Override
        public void onLocalAudioVolumeIndication(int volume) {
            super.onLocalAudioVolumeIndication(volume);
            callView.updateVolume(volume,false);
        }

        @Override
        public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] speakers, int totalVolume) {
            super.onRemoteAudioVolumeIndication(speakers, totalVolume);
            for (NERtcAudioVolumeInfo info:speakers){
                if (NERTCVideoCall.sharedInstance().getRtcUidByAccId(teacherId) == info.uid){
                    callView.updateVolume(info.volume, true);
                }
            }

        }
    };
    /**
     * callView is built first because the other two take it, and it gets this manager as its
     * CoachAction.
     */
    public CoachManager(Context context, View root, String drawingId){
        this.context=context;
        callView=new CallView(context, root,this);
        chatController =new ChatController(context, callView);
        drawingData=new DrawingData(context, callView,drawingId);
        callStartTime=System.currentTimeMillis();
    }
    /**
     * The parameter holds the call duration in milliseconds, not a timestamp. Both callbacks are
     * empty, so a failed report is neither retried nor shown.
     */
    private void reportCallLength(long answerTime) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingData.getDrawingId());
        params.put("length", answerTime + "");
        ApiClient.create(LessonConferenceApi.class).endConference(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }
        });
    }

    /**
     * Shared across attempts of createConference; reset to 0 on success or when giving up.
     */
    int retryCount = 0;
    private void setConferenceId(int conferenceId) {
        drawingData.setConferenceId(conferenceId);
    }
    /**
     * The isSaving guard blocks overlapping requests. Only the retry branches clear it, so after
     * success or final failure later calls do nothing.
     */
    private void createConference(long channelId) {
        if(isSaving) return;
        isSaving=true;
        Map<String,String> p= AppPreferences.getInstance().getLoginParams();
        p.put("teacher_id",teacherId);
        p.put("channelId",String.valueOf(channelId));
        p.put("drawing_id", drawingData.getDrawingId());
        p.put("calling_time", DateUtils.formatTime(callStartTime, null));//开始呼叫时间
        // answerTime has been stamped by startCall before this runs, so this is the real answer
        // moment.
        p.put("answer_time", DateUtils.formatTime(answerTime, null));//老师响应时间
        if(guideTeacher!=null) {
            p.put("subject", CodeDBManager.getManager().getNameByCode(guideTeacher.getCourse()));
        }
        p.put("is_appointment",isAppointment?"1":"0");
        ApiClient.create(LessonConferenceApi.class).createConference(p).enqueue(new Callback<NewConferenceBean>() {
            @Override
            public void onFailure(Call<NewConferenceBean> call, Throwable t) {
                // Up to three retries follow the first request, four in all. The fourth failure
                // sees retryCount 3, resets it and reports onConnectFailed. isSaving is cleared
                // first so the recursive call passes the guard.
                if (retryCount < 3) {
                    isSaving = false;
                    retryCount++;
                    createConference(channelId);
                } else {
                    retryCount = 0;
                    onConnectFailed();
                }
            }

            @Override
            public void onResponse(Call<NewConferenceBean> call, Response<NewConferenceBean> response) {
                // An HTTP success still counts as failure unless the body exists, its code is 0
                // and it carries a conference, and such a failure enters the same retry count.
                boolean isSuccess = response.isSuccessful() && response.body() != null && response.body().getCode() == 0
                        && response.body().getConference() != null;
                if (isSuccess) {
                    conferenceCreated = true;
                    int conferenceId = response.body().getConference().getId();
                    setConferenceId(conferenceId);
                    retryCount = 0;
                } else {
                    if (retryCount < 3) {
                        isSaving = false;
                        retryCount++;
                        createConference(channelId);
                    } else {
                        retryCount = 0;
                        onConnectFailed();
                    }
                }
            }
        });
    }

    /**
     * Shows a shared loading dialog, uploads the file, and on success adds the picture to the
     * drawing.
     */
    private void uploadImage(final String imagePath,final boolean retry){
        if(uploadDialog ==null){
            uploadDialog =new LoadingDialog(context);
        }
        uploadDialog.show();
        uploadDialog.setMessage("图片上传中...");

        QCloudUploader.getInstance().upload(context, imagePath, "contentimg", new QCloudUploader.UploadCallback() {
            @Override
            public void onError(String error) {
                GootsLog.logErrorMessage("CoachManager onActivityResult onUploadFail error:" + (error));
                if (retry) {
                    Message msg = new Message();
                    msg.what = 106;
                    msg.obj = imagePath;
                    // After release the handler is null and the retry is dropped silently.
                    if (handler != null) handler.sendMessageDelayed(msg, 1000);
                } else {
                    if (uploadDialog != null) uploadDialog.dismiss();
                    ToastHelper.showToastText("图片上传失败请重试");
                }
            }

            @Override
            public void onSuccess(UploadUtils upload) {
                GootsLog.logErrorMessage("CoachManager onActivityResult onUploadSuccess path:" + JsonUtils2.toJson(upload));
                GootsLog.logErrorWithJson("CoachManager", "onActivityResult", "result:", upload);

                if (uploadDialog != null) uploadDialog.dismiss();
                // A success without an id closes the dialog but adds nothing and shows no message.
                if(upload!=null && !TextUtils.isEmpty(upload.getId())){
                    drawingData.addPicture(upload.getId(), upload.getUrl());
                }

            }

            @Override
            public void onProgress(UploadUtils upload, long offset, long total) {
                GootsLog.logErrorMessage("CoachManager onActivityResult onPreUpload path:" + JsonUtils2.toJson(upload));
            }
        });
    }

    /**
     * If the network is down, this waits one second via message 103. That message calls
     * createConference directly, so it checks the network only once and then relies on the
     * request's own retries.
     */
    private void createConferenceWhenReady(final long channelId) {
        if(!NetworkUtils2.isNetworkAvailable(context)){//网络不可用,延时1s再尝试创建
            Message message=new Message();
            message.what=103;
            message.obj=channelId;
            handler.sendMessageDelayed(message,1000);
        }else{
            createConference(channelId);
        }
    }
    /**
     * The dialog is shown at once. Both buttons dismiss it and then call the same listener, so
     * callers tell them apart by the clicked view's id. Tapping outside only dismisses and calls
     * nothing.
     */
    private Dialog createTwoButtonDialog(Context context, String content, View.OnClickListener clickListener){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_two_btn,null);
        final Dialog dialog=new Dialog(context,R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView tvContent = view.findViewById(R.id.content);
        if(content!=null){
            tvContent.setText(content);
        }
        TextView tvConfirm=view.findViewById(R.id.confirm);
        TextView tvCancel=view.findViewById(R.id.cancel);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(clickListener!=null){
                    clickListener.onClick(v);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(clickListener!=null){
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Unhooking the RTC callback first stops volume events from reaching the CallView while it is
     * being released.
     */
    public void release(){
        NERtcCallbackProxyMgr.getInstance().removeCallback(rtcCallback);

        chatController.release();
        drawingData.release();
        callView.release();

        if(hangupConfirmDialog!=null){//关闭确认对话框
            hangupConfirmDialog.dismiss();
            hangupConfirmDialog=null;
        }

        if(endGuideDialog!=null){
            endGuideDialog.dismiss();
            endGuideDialog=null;
        }

        if(networkDialog!=null){
            networkDialog.dismiss();
            networkDialog=null;
        }

        if(uploadDialog !=null){
            uploadDialog.dismiss();
            uploadDialog =null;
        }
        if(handler !=null){
            // Clearing with a null token drops every pending 101–106, so no finish, evaluation or
            // upload retry fires after release.
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }

    public void dismissHangupConfirm() {
        if (hangupConfirmDialog != null && hangupConfirmDialog.isShowing()) {
            hangupConfirmDialog.dismiss();
        }
    }

    /**
     * The network dialog is created once and re-shown on each disconnect. Its single button ends
     * the session through the listener without calling hangup.
     */
    public void updateNetworkState(boolean connected){
        if(connected){
            if(networkDialog != null && networkDialog.isShowing()){
                networkDialog.dismiss();
            }
        }else{
            if(networkDialog==null){
                networkDialog = DialogUtils.showOneButtonDialogWithText(context,
                        "您的网络异常，正在重连，请稍后..",
                        "现在就结束辅导",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener != null) {
                                    listener.onFinish();
                                }
                            }
                        });
            }
            networkDialog.show();
        }
    }

    /**
     * Ringing stops, and answerTime is stamped before the conference is requested so answer_time
     * carries it.
     */
    public void startCall(long channelId) {
        AVChatSoundPlayer.instance().stop();
        chatController.onCallStarted();
        drawingData.onCallStarted(teacherId);
        answerTime = System.currentTimeMillis();
        createConferenceWhenReady(channelId);
        callView.setInCall(true);
        NERtcEx.getInstance().setStatsObserver(new RtcStatsListener(){
            @Override
            public void onNetworkQuality(NERtcNetworkQualityInfo[] qualityInfos) {
                for (NERtcNetworkQualityInfo info:qualityInfos){
                    // Quality for the local user's uid goes to the local indicator (false), and
                    // quality for the teacher's uid goes to the remote one (true). Other uids are
                    // skipped.
                    if (NERTCVideoCall.sharedInstance().getRtcUidByAccId(AppPreferences.getInstance().getUserId()) ==info.userId){
                        callView.updateNetworkQuality(info,false);
                    }else if (NERTCVideoCall.sharedInstance().getRtcUidByAccId(teacherId) ==info.userId){
                        callView.updateNetworkQuality(info,true);
                    }
                }
            }
        });
        NERtcEx.getInstance().enableAudioVolumeIndication(true, 200);
        NERtcCallbackProxyMgr.getInstance().addCallback(rtcCallback);
    }

    /**
     * Only an OK result from TakePhotoActivity with a non-empty "path" extra starts an upload. It
     * goes through message 105 so the upload and its retry both run on the handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        GootsLog.logErrorWithArgs("CoachManager", "onActivityResult",
                "requestCode:@ ,resultCode:@", requestCode, resultCode);

        if (requestCode == TakePhotoActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String path=null;
            if(data != null) {
                String dataString = data.getStringExtra("path");
                GootsLog.logErrorWithLocation("CoachManager", "onActivityResult", "path:" + dataString);
                if (!TextUtils.isEmpty(dataString)) {
                    path = dataString;
                }
            }
            if (TextUtils.isEmpty(path)) {
                return;
            }
            Message msg = new Message();
            msg.what = 105;
            msg.obj = path;
            handler.sendMessage(msg);
        }
    }

    /**
     * While still ringing (isCalling) the button offers to cancel the call; once connected it
     * offers to end the coaching.
     */
    public void onEndClick(){
        if(callView.isCalling()){
            showHangupConfirm();
        }else{
            showEndGuideConfirm();
        }
    }

    /**
     * The drawing is marked with status -4. One second later message 104 shows a toast and hangs
     * up with a nonzero result.
     */
    public void onConnectFailed(){
        drawingData.setStatus( -4);
        if(handler !=null) {
            handler.sendEmptyMessageDelayed(104, 1000);
        }
    }

    /**
     * Result 0 means a normal end. Evaluation needs all three conditions, so a teacher who never
     * answered (answerTime 0) or a failed conference leads to 102. Both paths close after one
     * second.
     */
    public void hangup(int result) {
        GootsLog.logErrorMessage("CoachManager onHangup tag="+result);
        AppPreferences.getInstance().setStudentState(1);
        AppPreferences.getInstance().clearDrawingId();

        chatController.onHangup();
        drawingData.onHangup();
        if (answerTime!=0 && conferenceCreated && result==0) {
            handler.sendEmptyMessageDelayed(101, 1000);
        }else {
            handler.sendEmptyMessageDelayed(102, 1000);
        }
    }

    /**
     * The chat controller is told first, then this runs as a normal end.
     */
    public void endCall() {
        chatController.onEndCall();
        hangup(0);
    }

    /**
     * Only the last message of a batch is examined, so earlier messages in the same list are not
     * handled here.
     */
    public void onReceiveMessages(List<IMMessage> messages){
        GootsLog.logErrorMessage("1对1收到消息啦");
        if (messages == null || messages.isEmpty()) {
            return;
        }

        IMMessage message = messages.get(messages.size() - 1);
        MsgTypeEnum msgType = message.getMsgType();

        GootsLog.logErrorMessage("收到私聊消息:" + message.getContent());

        if (msgType == MsgTypeEnum.text) {
            if (message.getSessionType() != SessionTypeEnum.P2P) {
                GootsLog.logErrorByClass(CoachManager.class, "1对1课程中，非p2p消息忽略");
                return;
            }

            //不是当前老师
            if (!TextUtils.equals(teacherId, message.getSessionId())) {
                GootsLog.logErrorByClass(CoachManager.class, "不是当前老师发的消息呢 id is " + message.getSessionId());
                return;
            }

            //只处理 老师 发送过来的 消息
            drawingData.handleMessage(message);
        }
    }

    public void refreshView(){
        callView.refresh();
    }

    /**
     * Must run before startCall, because createConference and the RTC uid lookups read teacherId.
     */
    public void bindTeacher(String teacherId, String courseNo, GuideTeacherInfo guideTeacherInfo, boolean isAppointment){
        this.teacherId=teacherId;
        this.guideTeacher=guideTeacherInfo;
        this.isAppointment=isAppointment;
        callView.setTeacherInfo(guideTeacherInfo);
        chatController.bind(teacherId,courseNo);
    }

    public void setListener(CoachListener listener){
        this.listener=listener;
    }

    public void pauseChat(){
        chatController.pause();
    }

    @Override
    public void onDrawingInput(String input){
       drawingData.handleInput(input);
    }

    @Override
    public void sendChatMessage(String content){
       chatController.sendMessage(content);
    }

    @Override
    public void onDrawingAction() {
        drawingData.handleAction();
    }

    /**
     * A null list leaves the current tags shown; otherwise they are cleared and replaced.
     */
    @Override
    public void showTextTags() {
        List<TextTagInfo> list = drawingData.getTextTags();
        if(list==null){
            return;
        }
        callView.clearTextTags();
        callView.setTextTags(list);
    }

    @Override
    public void finishCoach() {
        if(listener !=null){
            listener.onFinish();
        }
    }

    /**
     * The first call creates the dialog, which shows it, and later calls re-show the same one.
     * Only the confirm button cancels the call.
     */
    @Override
    public void showHangupConfirm() {
        if(hangupConfirmDialog==null){
            hangupConfirmDialog=createTwoButtonDialog(context, "确定要终止本次呼叫么？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getId()==R.id.confirm){
                        cancelCall();
                    }
                }
            });
        }else{
            hangupConfirmDialog.show();
        }
    }

    /**
     * A drawing holds at most one picture. context must be an Activity for the cast, and the
     * picture returns through onActivityResult.
     */
    @Override
    public void takePhoto() {
        if(drawingData.hasPicture()){
            ToastHelper.showToastRes(R.string.alreay_has_pic);
            return;
        }
        GootsLog.logErrorWithLocation("CoachManager", "camera", "to TakePhotoActivity");
        TakePhotoActivity.start((Activity) context, "");
    }

    /**
     * Confirming takes the normal hangup(0) path, so evaluation follows when the call was answered
     * and the conference was created.
     */
    @Override
    public void showEndGuideConfirm() {
        if(endGuideDialog==null){
            endGuideDialog=createTwoButtonDialog(context, "确定结束辅导？\n辅导结束后，请对老师评价哦", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getId()==R.id.confirm){
                        hangup(0);
                    }

                }
            });
        }else{
            endGuideDialog.show();
        }
    }

    /**
     * This abandons an unanswered call: it updates the chat controller and notifies onCancel, but
     * does not run hangup, so no drawing cleanup or finish message is posted here.
     */
    public void cancelCall(){
        AVChatSoundPlayer.instance().stop();
        chatController.setStatus(4);
        chatController.sendSignal(20);
        if(listener !=null){
            listener.onCancel();
        }
    }
    /**
     * Implemented by the host screen: onFinish closes the coaching session, and onCancel reacts to
     * a cancelled call.
     */
    public interface CoachListener{
        void onFinish();
        void onCancel();
    }

}
