package cn.edu.pellazo.aicfe.goots.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用配置
 */
public class AppConfig {
    /**
     * Student ids on the gray list may call a teacher while the coaching service is down. None is listed.
     */
    public static final List<String> grayStudent = new ArrayList<>();
}
