package cn.edu.pellazo.aicfe.goots.listener;

/** What the call view and chat of a coaching session ask the session (CoachManager) to do. */
public interface CoachAction {

    void onDrawingInput(String input);

    void sendChatMessage(String content);

    void onDrawingAction();

    void showTextTags();

    void finishCoach();

    void showHangupConfirm();

    void takePhoto();

    void showEndGuideConfirm();
}
