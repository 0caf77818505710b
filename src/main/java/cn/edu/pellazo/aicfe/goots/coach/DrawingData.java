package cn.edu.pellazo.aicfe.goots.coach;

import android.content.Context;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.api.DrawingApi;
import cn.edu.pellazo.aicfe.goots.bean.CoachMessage;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.CoachMessageSender;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 辅导画板的数据: the drawing's id and conference, the picture the student puts on it, its pages, and the text
 * tags written on it by either side (the teacher's come as IM messages of type "text_tag").
 */
public class DrawingData {
    static final String TYPE_TEXT_TAG = "text_tag";

    private final String drawingId;
    private final List<TextTagInfo> textTags = new ArrayList<>();
    private final List<String> pictures = new ArrayList<>();
    private String teacherId;
    private int conferenceId;
    private int status;
    private int pageId = 0;

    public DrawingData(Context context, CallView callView, String drawingId) {
        this.drawingId = drawingId;
    }

    public String getDrawingId() {
        return drawingId;
    }

    public void setConferenceId(int conferenceId) {
        this.conferenceId = conferenceId;
    }

    /**
     * -4: the conference could not be created.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The call is on: the keep-alive reports this drawing as the student's current one.
     */
    public void onCallStarted(String teacherId) {
        this.teacherId = teacherId;
        AppPreferences.getInstance().setDrawingId(drawingId);
        AppPreferences.getInstance().setStudentState(2);
    }

    public void onHangup() {
        teacherId = null;
    }

    public boolean hasPicture() {
        return !pictures.isEmpty();
    }

    /**
     * An uploaded picture becomes an image page of the drawing.
     */
    public void addPicture(String id, String url) {
        pictures.add(id);
        Map<String, String> params = drawingParams();
        params.put("image_id", id);
        params.put("url", url);
        ApiClient.create(DrawingApi.class).createImage(params).enqueue(logOnly("createImage"));
    }

    /**
     * Turns to a new, empty page of the drawing.
     */
    public void handleAction() {
        pageId++;
        Map<String, String> params = drawingParams();
        params.put("page_id", String.valueOf(pageId));
        ApiClient.create(DrawingApi.class).createPaint(params).enqueue(logOnly("createPaint"));
    }

    /**
     * The student's text goes on the current page and to the teacher.
     */
    public void handleInput(String input) {
        TextTagInfo tag = new TextTagInfo();
        tag.setText(input);
        tag.setDrawing_id(drawingId);
        tag.setPage_id(pageId);
        textTags.add(tag);
        if (teacherId != null) {
            CoachMessage message = new CoachMessage();
            message.setFromid(AppPreferences.getInstance().getUserId());
            message.setUserid(teacherId);
            message.setIm_type(TYPE_TEXT_TAG);
            message.setRole("STUDENT");
            message.setMessage(JsonUtils2.toJson(tag));
            CoachMessageSender.sendP2pMessage(teacherId, message, null);
        }
    }

    /**
     * Keeps the text tags the teacher writes; other messages are not the drawing's.
     */
    public void handleMessage(IMMessage message) {
        CoachMessage coachMessage = JsonUtils2.fromJson(message.getContent(), CoachMessage.class);
        if (coachMessage == null || !TYPE_TEXT_TAG.equals(coachMessage.getIm_type())) {
            return;
        }
        TextTagInfo tag = JsonUtils2.fromJson(coachMessage.getMessage(), TextTagInfo.class);
        if (tag != null && !TextUtils.isEmpty(tag.getText())) {
            textTags.add(tag);
        }
    }

    public List<TextTagInfo> getTextTags() {
        return new ArrayList<>(textTags);
    }

    public void release() {
        textTags.clear();
        pictures.clear();
    }

    private Map<String, String> drawingParams() {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingId);
        params.put("conference_id", String.valueOf(conferenceId));
        return params;
    }

    private static <T> Callback<T> logOnly(final String name) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                GootsLog.logErrorMessage("DrawingData " + name + " " + response.code());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                GootsLog.logErrorMessage("DrawingData " + name + " failed: " + t);
            }
        };
    }
}
