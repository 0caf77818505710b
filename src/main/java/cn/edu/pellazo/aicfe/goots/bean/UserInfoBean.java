/*
 * Wraps a single UserInfo object, which is null until setUser runs.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    private UserInfo user;

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
