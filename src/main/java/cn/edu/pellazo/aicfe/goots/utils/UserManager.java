package cn.edu.pellazo.aicfe.goots.utils;

/** Rules on the signed-in user that AppPreferences keeps: the student role, the new-message flag, the lesson status. */
public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    public boolean isStudent() {
        return "STUDENT".equals(prefs().getObject("role", ""));
    }

    /** The flag that IMMessageReceiver raises and MainActivity's one-to-one tab shows (have_tips). */
    public boolean hasNewMessage() {
        return prefs().isHaveTips();
    }

    public void setHasNewMessage(boolean has) {
        prefs().setHaveTips(has);
    }

    /** 3 while the user is in a lesson, 1 after leaving it. */
    public void setConferenceStatus(int status) {
        prefs().saveObject("conference_states", String.valueOf(status));
    }
}
