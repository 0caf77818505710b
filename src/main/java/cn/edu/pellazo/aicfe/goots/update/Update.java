/*
 * Holds the version check response: a version code compared against the installed one, the version
 * name, the package download URL, the forced flag, the update time and the release notes, all read
 * through getters.
 */
package cn.edu.pellazo.aicfe.goots.update;

import java.io.Serializable;

/**
 * 版本检查结果 (common/checkversion)
 */
public class Update implements Serializable {
    /**
     * Compared with the installed version code; a larger value counts as a newer version.
     */
    private int version_code;
    private String version_name;
    private String url;
    /**
     * "0" lets the user put the update off; any other value forces it.
     */
    private String forced;
    private String update_time;
    private String update_content;

    public int getVersionCode() {
        return version_code;
    }

    public String getVersionName() {
        return version_name;
    }

    public String getUrl() {
        return url;
    }

    public String getForced() {
        return forced;
    }

    public String getUpdateTime() {
        return update_time;
    }

    public String getUpdateContent() {
        return update_content;
    }
}
