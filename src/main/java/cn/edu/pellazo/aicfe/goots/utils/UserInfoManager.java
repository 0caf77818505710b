package cn.edu.pellazo.aicfe.goots.utils;

import java.util.Map;

/** The signed-in user for the callers that name this class; the work is UserManager's. */
public class UserInfoManager {

    private static final UserInfoManager instance = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return instance;
    }

    public Map<String, String> getBaseParams() {
        return UserManager.getInstance().getBaseParams();
    }

    public String getLoginName() {
        return UserManager.getInstance().getLoginName();
    }

    public String getPassword() {
        return UserManager.getInstance().getPassword();
    }
}
