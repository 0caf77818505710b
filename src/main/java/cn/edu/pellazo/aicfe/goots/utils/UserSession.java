package cn.edu.pellazo.aicfe.goots.utils;

import java.util.Map;

/** The signed-in user for the callers that name this class; the work is UserManager's. */
public class UserSession {

    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    public Map<String, String> getBaseParams() {
        return UserManager.getInstance().getBaseParams();
    }

    public String getUserId() {
        return UserManager.getInstance().getUserId();
    }
}
