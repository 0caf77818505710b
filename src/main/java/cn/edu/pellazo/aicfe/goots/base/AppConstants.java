package cn.edu.pellazo.aicfe.goots.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用常量
 */
public class AppConstants {
    /**
     * User ids that sign in while student sign-in is switched off (password sign-in). None is listed.
     */
    public static final List<String> EXEMPT_USER_IDS = new ArrayList<>();
}
